package thunderheadeng.geometry.objs;

import java.util.Arrays;
import java.util.Collection;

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
 * An edge primitive: the line segment from <code>p1</code> to <code>p2</code>.
 */
public class LineSeg extends APrimitive {
	static final long serialVersionUID = 1L;

	/** The end points; they are kept, not copied. */
	public final Point3d p1, p2;

	public LineSeg(Point3d p1, Point3d p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	protected int getPrimType() {
		return EDGES;
	}

	/** Returns end point 0 (<code>p1</code>) or 1 (<code>p2</code>). */
	public Point3d getPoint(int ep) {
		return ep == 0 ? p1 : p2;
	}

	/** Returns the segment running the other way. */
	public LineSeg negate() {
		return new LineSeg(p2, p1);
	}

	public AABox getBoundingBox(AABox box) {
		return box.add(p1, p2);
	}

	public IGeom transform(Matrix4d xf, XformOp op) {
		return new LineSeg(Util3D.xform(xf, p1), Util3D.xform(xf, p2));
	}

	public LineSeg optimize(IPointOptimizer opt) {
		Point3d a = opt.optimize(p1), b = opt.optimize(p2);
		return a == p1 && b == p2 ? this : new LineSeg(a, b);
	}

	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Object owner,
			Point3d start, Point3d end, Vector3d dir, ITest<AABox> pathTest) {
		if (pathTest != null && pathTest.test(getBoundingBox(new AABox())) == Containment.OUTSIDE) return;
		if (filter.acceptGeomType(owner, GeomType.EDGE))
			coll.add(owner, PickUtil.closestOnSegment(p1, p2, start, PickUtil.rayDir(start, end, dir)),
				GeomType.EDGE, this);
		if (filter.acceptGeomType(owner, GeomType.VERTEX)) {
			coll.add(owner, new Point3d(p1), GeomType.VERTEX, this);
			coll.add(owner, new Point3d(p2), GeomType.VERTEX, this);
		}
	}

	public boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull hull) {
		return filter.acceptGeomType(owner, GeomType.EDGE) && hull.intersects(new Point3d[] { p1, p2 });
	}

	/** Two handles, one moving each end point. */
	public Collection<? extends IHandle> generateManipHandles() {
		return Arrays.asList(new Handle[] { new Handle(this, 0), new Handle(this, 1) });
	}

	public String toString() {
		return "LineSeg(" + p1 + ", " + p2 + ")";
	}

	/** Handle that moves one end point of a segment, keeping the other. */
	public static class Handle implements IHandle {
		private final int d_ep;
		private LineSeg d_geom;

		/** A handle on end point <code>ep</code> (0 or 1) of <code>geom</code>. */
		public Handle(LineSeg geom, int ep) {
			d_geom = geom;
			d_ep = ep;
		}

		public Pair<SnapMode, IIsectFilter> getPickFilter() {
			return null;
		}

		public IGeom getGeom() {
			return new Point(d_geom.getPoint(d_ep));
		}

		public ISnapConstraint getConstraint(Point3d ptPick) {
			return null;
		}

		public void begin(Point3d ptPick, ISnapConstraint snap) {
		}

		public IGeom modify(Point3d worldPt) throws Exception {
			Point3d moved = new Point3d(worldPt);
			Point3d kept = d_geom.getPoint(1 - d_ep);
			d_geom = d_ep == 0 ? newGeom(d_geom, d_ep, moved, kept) : newGeom(d_geom, d_ep, kept, moved);
			return d_geom;
		}

		/**
		 * Makes the edited segment, from <code>start</code> to <code>end</code>, when end point
		 * <code>ep</code> of <code>geom</code> has been moved; throws if there is no valid segment.
		 */
		protected LineSeg newGeom(LineSeg geom, int ep, Point3d start, Point3d end) throws Exception {
			return new LineSeg(start, end);
		}

		public Object end() {
			return d_geom;
		}

		public boolean equals(Object o) {
			return o instanceof Handle && ((Handle)o).d_ep == d_ep && ((Handle)o).d_geom.equals(d_geom);
		}

		public int hashCode() {
			return d_ep;
		}
	}
}
