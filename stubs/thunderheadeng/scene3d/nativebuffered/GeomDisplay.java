/*
 * Stand-in for the geometry display of the native 3D renderer: it holds the display geometry
 * of its source and draws nothing.
 */
package thunderheadeng.scene3d.nativebuffered;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;

/**
 * Shows the display geometry of a source object.
 */
public class GeomDisplay extends Object3D
{
	private final IDisplayableGeomSrc d_src;
	private final IDisplayProps d_props;
	private DisplayGeom d_geom;

	public GeomDisplay(IDisplayableGeomSrc src, IDisplayProps props)
	{
		d_src = src;
		d_props = props;
		update();
	}

	public IDisplayableGeomSrc getSource()
	{
		return d_src;
	}

	/** Fetches the source's display geometry again. */
	public void update()
	{
		d_geom = d_src.getDisplayGeom(d_props);
		markNativeDirty();
	}

	public AABox getBounds()
	{
		return d_geom.geom.getBoundingBox(new AABox());
	}
}
