/*
 * A single-vertex primitive holding one Point3d, which it shares rather than copies. Transforms
 * always build a new Point, while optimizing may return this one. Picking and hull tests report
 * the point as a VERTEX only when the filter accepts that type. Its nested Handle replaces the
 * point as it is dragged, and end returns the last point built.
 */
package thunderheadeng.geometry.objs;

import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.util.Pair;

/**
 * A vertex primitive at one location.
 */
public class Point extends APrimitive {
	static final long serialVersionUID = 1L;

	/** The location; it is kept, not copied. */
	public final Point3d loc;

	public Point(Point3d loc) {
		this.loc = loc;
	}

	protected int getPrimType() {
		return VERTICES;
	}

	public AABox getBoundingBox(AABox box) {
		return box.add(loc);
	}

	public IGeom transform(Matrix4d xf, XformOp op) {
		return new Point(Util3D.xform(xf, loc));
	}

	public Point optimize(IPointOptimizer opt) {
		Point3d p = opt.optimize(loc);
		// Reuse is decided by identity, not equality, so an optimizer that returns an equal but
		// distinct Point3d still gets a new Point.
		return p == loc ? this : new Point(p);
	}

	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Object owner,
			Point3d start, Point3d end, Vector3d dir, ITest<AABox> pathTest) {
		// With no path test, every accepted vertex is collected; otherwise the point's own
		// bounding box must not be wholly OUTSIDE the test. The collector receives a copy of loc.
		if (filter.acceptGeomType(owner, GeomType.VERTEX)
				&& (pathTest == null || pathTest.test(getBoundingBox(new AABox())) != Containment.OUTSIDE))
			coll.add(owner, new Point3d(loc), GeomType.VERTEX, this);
	}

	public boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull hull) {
		return filter.acceptGeomType(owner, GeomType.VERTEX) && hull.contains(loc);
	}

	/** One handle that moves the point freely. */
	public Collection<? extends IHandle> generateManipHandles() {
		return Collections.singletonList(new Handle(this));
	}

	public boolean equals(Object o) {
		// The runtime classes must match exactly, so a subclass never equals a plain Point;
		// locations are compared by value, matching hashCode.
		return o instanceof Point && o.getClass() == getClass() && ((Point)o).loc.equals(loc);
	}

	public int hashCode() {
		return loc.hashCode();
	}

	public String toString() {
		return "Point" + loc;
	}

	/** Handle that moves a point to wherever it is dragged. */
	public static class Handle implements IHandle {
		private Point d_geom;

		public Handle(Point geom) {
			d_geom = geom;
		}

		public Pair<SnapMode, IIsectFilter> getPickFilter() {
			return null;
		}

		public IGeom getGeom() {
			// Shares the current location object, which is the original point's until the first
			// modify.
			return new Point(d_geom.loc);
		}

		public ISnapConstraint getConstraint(Point3d ptPick) {
			return null;
		}

		public void begin(Point3d ptPick, ISnapConstraint snap) {
		}

		public IGeom modify(Point3d worldPt) throws Exception {
			// worldPt is copied, so later changes to the caller's point do not move the result.
			d_geom = new Point(new Point3d(worldPt));
			return d_geom;
		}

		public Object end() {
			return d_geom;
		}

		public boolean equals(Object o) {
			// Any two Handles are equal whatever their point, so hashCode is a constant to match.
			return o instanceof Handle;
		}

		public int hashCode() {
			return Handle.class.hashCode();
		}
	}
}
