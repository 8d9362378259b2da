/*
 * Derives face behavior from the loops that subclasses supply through getNumLoops, getNumPoints
 * and getPoint, with loop 0 taken as the outer loop. The normal of loop 0 feeds getPlane, project
 * and classify, and classify then decides which ray hits pickPoints reports. Bounds gather the
 * points of every loop, and transform maps every point into a new Polygon.
 */
package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

/**
 * Base of the polygon faces: normal, plane, bounds, point classification, picking and
 * transforms, from the polygon's loops.
 */
public abstract class APolygon extends APrimitive implements IPolygon {
	static final long serialVersionUID = 1L;

	protected int getPrimType() {
		return FACES;
	}

	/** The unit normal of the outer loop by Newell's method; zero for a degenerate loop. */
	public Vector3d getNormal() {
		Vector3d n = new Vector3d();
		int cnt = getNumPoints(0);
		// Newell sum: each edge adds to each component by the loop's projection on a coordinate
		// plane, so the sign follows the winding; e.g. square (0,0,0), (1,0,0), (1,1,0), (0,1,0)
		// gives n.z = 2, normalized to (0,0,1).
		for (int i = 0; i < cnt; i++) {
			Point3d a = getPoint(0, i);
			Point3d b = getPoint(0, (i + 1) % cnt);
			n.x += (a.y - b.y) * (a.z + b.z);
			n.y += (a.z - b.z) * (a.x + b.x);
			n.z += (a.x - b.x) * (a.y + b.y);
		}
		if (n.lengthSquared() > 0) n.normalize();
		return n;
	}

	public Plane3d getPlane() {
		return new Plane3d(getNormal(), getPoint(0, 0));
	}

	public AABox getBoundingBox(AABox box) {
		for (int l = 0; l < getNumLoops(); l++)
			for (int i = 0; i < getNumPoints(l); i++)
				box.add(getPoint(l, i));
		return box;
	}

	public Point3d project(Point3d p) {
		Vector3d n = getNormal();
		Point3d p0 = getPoint(0, 0);
		// Signed distance of p from the plane, since n is unit length or zero; a zero normal
		// leaves p where it is.
		double d = n.x * (p.x - p0.x) + n.y * (p.y - p0.y) + n.z * (p.z - p0.z);
		Point3d r = new Point3d(p);
		r.scaleAdd(-d, n, r);
		return r;
	}

	public PointClassify classify(Point3d p, double tol) {
		Vector3d n = getNormal();
		Point3d p0 = getPoint(0, 0);
		double d = n.x * (p.x - p0.x) + n.y * (p.y - p0.y) + n.z * (p.z - p0.z);
		// Points farther than tol from the plane are never tested against the loops.
		if (Math.abs(d) > tol) return PointClassify.OUTSIDE;

		boolean inside = false;
		// Drops the axis the normal leans on most, so the loops project onto the other two axes
		// without collapsing.
		int axis = Util3D.getClosestAxis(n);
		double pu = coord(p, (axis + 1) % 3), pv = coord(p, (axis + 2) % 3);
		for (int l = 0; l < getNumLoops(); l++) {
			int cnt = getNumPoints(l);
			for (int i = 0; i < cnt; i++) {
				Point3d a = getPoint(l, i);
				Point3d b = getPoint(l, (i + 1) % cnt);
				// Boundary wins: a point within tol of any edge is reported before parity is
				// decided.
				if (PickUtil.closestOnSegment(a, b, p, new Vector3d()).distance(p) <= tol)
					return PointClassify.ON_BOUNDARY;
				double au = coord(a, (axis + 1) % 3), av = coord(a, (axis + 2) % 3);
				double bu = coord(b, (axis + 1) % 3), bv = coord(b, (axis + 2) % 3);
				// Crossing count along +u: the first test means av differs from bv, so the
				// division is safe; e.g. p (0.5, 0.5) in the unit square crosses only the u = 1
				// edge, once, so it is inside.
				if ((av > pv) != (bv > pv) && pu < au + (pv - av) * (bu - au) / (bv - av))
					inside = !inside;
			}
		}
		return inside ? PointClassify.INSIDE : PointClassify.OUTSIDE;
	}

	private static double coord(Point3d p, int axis) {
		return axis == 0 ? p.x : axis == 1 ? p.y : p.z;
	}

	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Object owner,
			Point3d start, Point3d end, Vector3d dir, ITest<AABox> pathTest) {
		// Bounds are checked first so boxes the path misses skip all plane and edge work.
		if (pathTest != null && pathTest.test(getBoundingBox(new AABox())) == Containment.OUTSIDE) return;
		if (filter.acceptGeomType(owner, GeomType.FACE)) {
			Point3d hit = PickUtil.rayPlane(start, end, dir, getPlane());
			if (hit != null && classify(hit, 1e-9).positive)
				coll.add(owner, hit, GeomType.FACE, this);
		}
		boolean edges = filter.acceptGeomType(owner, GeomType.FACE_EDGE);
		boolean verts = filter.acceptGeomType(owner, GeomType.FACE_VERTEX);
		if (!edges && !verts) return;
		// The ray direction is computed once and shared by every edge.
		Vector3d rd = PickUtil.rayDir(start, end, dir);
		for (int l = 0; l < getNumLoops(); l++) {
			int cnt = getNumPoints(l);
			for (int i = 0; i < cnt; i++) {
				Point3d a = getPoint(l, i);
				if (verts) coll.add(owner, new Point3d(a), GeomType.FACE_VERTEX, this);
				if (edges) coll.add(owner, PickUtil.closestOnSegment(a, getPoint(l, (i + 1) % cnt), start, rd),
					GeomType.FACE_EDGE, this);
			}
		}
	}

	public boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull hull) {
		if (!filter.acceptGeomType(owner, GeomType.FACE)
				&& !filter.acceptGeomType(owner, GeomType.FACE_EDGE)
				&& !filter.acceptGeomType(owner, GeomType.FACE_VERTEX))
			return false;
		// Only loop 0 is clipped against the hull.
		return hull.intersects(PolyUtil.getLoop(this, 0));
	}

	/** Returns the polygon whose points are this one's transformed by <code>xf</code>. */
	public IPolygon transform(Matrix4d xf, XformOp op) {
		Point3d[][] loops = new Point3d[getNumLoops()][];
		for (int l = 0; l < loops.length; l++) {
			loops[l] = new Point3d[getNumPoints(l)];
			for (int i = 0; i < loops[l].length; i++)
				loops[l][i] = Util3D.xform(xf, getPoint(l, i));
		}
		// a mirror turns the loops' winding around; turn them back to keep the face's outside out
		if (xf.determinant() < 0)
			for (Point3d[] loop : loops) PolyUtil.reverse(loop);
		return new Polygon(loops);
	}
}
