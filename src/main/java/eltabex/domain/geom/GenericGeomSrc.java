package eltabex.domain.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.NamedPyroObject;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.IUVObj;
import thunderheadeng.scene3d.geom.UVEmpty;
import thunderheadeng.scene3d.geom.UVFlattened;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

/**
 * Geometry shown as it is given, with the display properties and texture mapper given: imported
 * CAD lines, and the previews of the drawing tools. It is not written to FDS.
 */
public class GenericGeomSrc extends NamedPyroObject implements IModelObj {
	static final long serialVersionUID = 1L;

	private IGeom d_geom;
	private IPropsSrc d_props;
	private IUVObj d_texMapper;
	private boolean d_visible;

	public GenericGeomSrc(String name, IGeom geom, IPropsSrc props) {
		super(name);
		d_geom = geom;
		d_props = props;
		d_texMapper = UVEmpty.PRIM;
		d_visible = true;
	}

	/** Each display object is its own; objects are not compared by name. */
	public boolean equals(Object o) {
		return o == this;
	}

	public IGeom getGeom() {
		return d_geom;
	}

	public void setGeom(IGeom geom) {
		setGeom(geom, true);
	}

	/** Sets the geometry, reporting the change to the model if <code>fireChange</code>. */
	public void setGeom(IGeom geom, boolean fireChange) {
		d_geom = geom;
		if (fireChange) changedEvt();
	}

	/** Sets the display properties of the geometry's primitives. */
	public void setDisplayProps(IPropsSrc props) {
		d_props = props;
		changedEvt();
	}

	/** Sets the texture mappers of the geometry's primitives. */
	public void setTextureMapper(IUVObj mapper) {
		d_texMapper = mapper;
		changedEvt();
	}

	/** True if the texture mapper has a mapper for every primitive of the geometry. */
	public boolean isMapperValid() {
		if (!(d_texMapper instanceof UVFlattened)) return true;
		return ((UVFlattened)d_texMapper).size() >= d_geom.getNumPrims(IGeom.ALL_PRIMS);
	}

	public boolean isVisible() {
		return d_visible;
	}

	public void setVisible(boolean visible) {
		if (visible == d_visible) return;
		d_visible = visible;
		changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
	}

	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(d_geom, d_texMapper, d_props);
	}

	public AABox getBounds() {
		return d_geom.getBoundingBox(new AABox());
	}

	public void getAll(IBoxCollector coll, IIsectFilter filter) {
		if (filter.acceptPickObject(this)) coll.add(this);
	}

	public void pickBox(IBoxCollector coll, IIsectFilter filter, ConvexHull hull) {
		if (filter.acceptPickObject(this) && d_geom.intersectsBox(this, filter, hull)) coll.add(this);
	}

	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Point3d start, Point3d end, Vector3d dir,
			ITest<AABox> pathTest) {
		if (filter.acceptPickObject(this))
			d_geom.pickPoints(coll, filter, this, start, end, dir, pathTest);
	}
}
