package thunderheadeng.geometry;

import thunderheadeng.geometry.objs.IGeom;

/**
 * An object whose shape is a geometry that can be read and replaced.
 */
public interface IMutableGeomSrc {
	public IGeom getGeom();

	public void setGeom(IGeom geom);
}
