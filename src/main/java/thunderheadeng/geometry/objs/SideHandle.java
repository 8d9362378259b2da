package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.scene3d.picking.LineConstraint;
import thunderheadeng.util.Pair;

/**
 * Handle that drags one side (the low or high end on one axis) of a box-shaped geometry
 * along that axis. It sits at the middle of that side.
 */
class SideHandle implements IHandle {
	/** Makes the edited geometry from its new corners. */
	interface IFactory {
		IGeom create(Point3d min, Point3d max) throws Exception;
	}

	private final double[] d_min;
	private final double[] d_max;
	private final int d_axis;
	private final int d_side;
	private final IFactory d_factory;
	private IGeom d_geom;

	/** <code>side</code> is 0 for the low end of <code>axis</code>, 1 for the high end. */
	SideHandle(IGeom geom, Point3d min, Point3d max, int axis, int side, IFactory factory) {
		d_min = new double[] { min.x, min.y, min.z };
		d_max = new double[] { max.x, max.y, max.z };
		d_axis = axis;
		d_side = side;
		d_factory = factory;
		d_geom = geom;
	}

	public Pair<SnapMode, IIsectFilter> getPickFilter() {
		return null;
	}

	private Point3d getLocation() {
		double[] c = new double[3];
		for (int a = 0; a < 3; a++)
			c[a] = (d_min[a] + d_max[a]) * 0.5;
		c[d_axis] = d_side == 0 ? d_min[d_axis] : d_max[d_axis];
		return new Point3d(c);
	}

	public IGeom getGeom() {
		return new Point(getLocation());
	}

	public ISnapConstraint getConstraint(Point3d ptPick) {
		Vector3d dir = new Vector3d();
		if (d_axis == 0) dir.x = 1;
		else if (d_axis == 1) dir.y = 1;
		else dir.z = 1;
		return new LineConstraint(ptPick, dir);
	}

	public void begin(Point3d ptPick, ISnapConstraint snap) {
	}

	public IGeom modify(Point3d worldPt) throws Exception {
		double[] lo = d_min.clone();
		double[] hi = d_max.clone();
		double v = d_axis == 0 ? worldPt.x : d_axis == 1 ? worldPt.y : worldPt.z;
		if (d_side == 0) lo[d_axis] = v;
		else hi[d_axis] = v;
		// dragging a side past the opposite one turns the geometry inside out: keep min below max
		double a = Math.min(lo[d_axis], hi[d_axis]), b = Math.max(lo[d_axis], hi[d_axis]);
		lo[d_axis] = a;
		hi[d_axis] = b;
		d_geom = d_factory.create(new Point3d(lo), new Point3d(hi));
		return d_geom;
	}

	public Object end() {
		return d_geom;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SideHandle)) return false;
		SideHandle h = (SideHandle)o;
		return h.d_axis == d_axis && h.d_side == d_side;
	}

	public int hashCode() {
		return d_axis * 2 + d_side;
	}
}
