package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

/**
 * A face that is a whole, unbounded plane (a cutting or slice plane).
 */
public class PlanarSurface extends APrimitive implements IFace {
	static final long serialVersionUID = 1L;

	/** Half the size of the square that stands for the plane where a finite shape is needed. */
	private static final double FAR = 1e7;

	public final Plane3d plane;

	public PlanarSurface(Plane3d plane) {
		this.plane = plane;
	}

	protected int getPrimType() {
		return FACES;
	}

	public Vector3d getNormal() {
		return Util3D.normalize(plane.getNormal());
	}

	public Plane3d getPlane() {
		return plane;
	}

	/** A point of the plane (the one nearest the origin). */
	private Point3d getOrigin() {
		Vector3d n = plane.getNormal();
		Point3d p = new Point3d();
		double len2 = n.lengthSquared();
		if (len2 > 0) p.scale(-plane.w / len2, n);
		return p;
	}

	public PointClassify classify(Point3d p, double tol) {
		double len = plane.getNormal().length();
		return len > 0 && Math.abs(plane.dot(p)) / len <= tol ? PointClassify.INSIDE : PointClassify.OUTSIDE;
	}

	public Point3d project(Point3d p) {
		Vector3d n = plane.getNormal();
		double len2 = n.lengthSquared();
		Point3d r = new Point3d(p);
		if (len2 > 0) r.scaleAdd(-plane.dot(p) / len2, n, r);
		return r;
	}

	/** Unbounded, except along the axis of a plane normal to an axis. */
	public AABox getBoundingBox(AABox box) {
		double inf = Double.POSITIVE_INFINITY;
		Point3d lo = new Point3d(-inf, -inf, -inf), hi = new Point3d(inf, inf, inf);
		if (plane.y == 0 && plane.z == 0 && plane.x != 0) lo.x = hi.x = -plane.w / plane.x;
		else if (plane.x == 0 && plane.z == 0 && plane.y != 0) lo.y = hi.y = -plane.w / plane.y;
		else if (plane.x == 0 && plane.y == 0 && plane.z != 0) lo.z = hi.z = -plane.w / plane.z;
		return box.add(lo, hi);
	}

	/** Two unit vectors in the plane, at right angles, whose cross product is the normal. */
	private Vector3d[] getBasis() {
		Vector3d n = getNormal();
		Vector3d u = new Vector3d();
		int axis = Util3D.getClosestAxis(n);
		Vector3d other = new Vector3d(axis == 0 ? 0 : 1, axis == 0 ? 1 : 0, 0);
		u.cross(other, n);
		u.normalize();
		Vector3d v = new Vector3d();
		v.cross(n, u);
		return new Vector3d[] { u, v };
	}

	public IGeom transform(Matrix4d xf, XformOp op) {
		Vector3d[] uv = getBasis();
		Point3d o = getOrigin();
		Point3d o2 = Util3D.xform(xf, o);
		Vector3d u2 = Util3D.xform(xf, uv[0]), v2 = Util3D.xform(xf, uv[1]);
		Vector3d n2 = new Vector3d();
		n2.cross(u2, v2);
		// the transformed normal keeps its side of the plane under a mirror
		if (xf.determinant() < 0) n2.negate();
		if (n2.lengthSquared() > 0) n2.normalize();
		return new PlanarSurface(new Plane3d(n2, o2));
	}

	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Object owner,
			Point3d start, Point3d end, Vector3d dir, ITest<AABox> pathTest) {
		if (!filter.acceptGeomType(owner, GeomType.FACE)) return;
		Point3d hit = PickUtil.rayPlane(start, end, dir, plane);
		if (hit != null) coll.add(owner, hit, GeomType.FACE, this);
	}

	public boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull hull) {
		if (!filter.acceptGeomType(owner, GeomType.FACE)) return false;
		Vector3d[] uv = getBasis();
		Point3d o = getOrigin();
		Point3d[] square = new Point3d[4];
		for (int i = 0; i < 4; i++) {
			square[i] = new Point3d(o);
			square[i].scaleAdd(i == 0 || i == 3 ? -FAR : FAR, uv[0], square[i]);
			square[i].scaleAdd(i < 2 ? -FAR : FAR, uv[1], square[i]);
		}
		return hull.intersects(square);
	}

	public String toString() {
		return "PlanarSurface(" + plane + ")";
	}
}
