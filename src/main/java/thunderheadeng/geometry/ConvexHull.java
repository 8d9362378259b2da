package thunderheadeng.geometry;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.ITest;

/**
 * A convex region: the points on the non-positive side of every one of its planes
 * (the planes' normals point out of the region). A hull with no planes is all of space.
 */
public class ConvexHull implements ITest<AABox> {
	private final Plane3d[] d_planes;

	/** The hull that holds all of space. */
	public ConvexHull() {
		this(new Plane3d[0]);
	}

	public ConvexHull(Plane3d[] planes) {
		d_planes = planes.clone();
	}

	/** Returns a copy of the bounding planes. */
	public Plane3d[] getPlanes() {
		return d_planes.clone();
	}

	/** True if <code>p</code> lies in the hull or on its boundary. */
	public boolean contains(Tuple3d p) {
		for (Plane3d pl : d_planes)
			if (pl.dot(p) > 0) return false;
		return true;
	}

	/**
	 * True if any part of the polygon with the given vertices lies in the hull. Two
	 * vertices make a line segment and one a point.
	 */
	public boolean intersects(Point3d[] verts) {
		if (verts.length == 0) return false;
		if (verts.length == 1) return contains(verts[0]);
		List<Point3d> poly = new ArrayList<Point3d>(verts.length);
		for (Point3d p : verts) poly.add(p);
		for (Plane3d pl : d_planes) {
			poly = clip(poly, pl);
			if (poly.isEmpty()) return false;
		}
		return true;
	}

	/** Keeps the part of a closed polygon on the non-positive side of a plane. */
	private static List<Point3d> clip(List<Point3d> poly, Plane3d pl) {
		List<Point3d> out = new ArrayList<Point3d>(poly.size() + 2);
		int n = poly.size();
		for (int i = 0; i < n; i++) {
			Point3d a = poly.get(i);
			Point3d b = poly.get((i + 1) % n);
			double da = pl.dot(a), db = pl.dot(b);
			if (da <= 0) out.add(a);
			if ((da < 0 && db > 0) || (da > 0 && db < 0)) {
				Point3d p = new Point3d();
				p.interpolate(a, b, da / (da - db));
				out.add(p);
			}
		}
		return out;
	}

	public Containment test(AABox box) {
		if (box.isEmpty()) return Containment.OUTSIDE;
		boolean inside = true;
		for (Plane3d pl : d_planes) {
			// the corner farthest toward (hi) and against (lo) the normal
			double hi = pl.w, lo = pl.w;
			if (pl.x != 0) {
				hi += pl.x * (pl.x > 0 ? box.getMaxX() : box.getMinX());
				lo += pl.x * (pl.x > 0 ? box.getMinX() : box.getMaxX());
			}
			if (pl.y != 0) {
				hi += pl.y * (pl.y > 0 ? box.getMaxY() : box.getMinY());
				lo += pl.y * (pl.y > 0 ? box.getMinY() : box.getMaxY());
			}
			if (pl.z != 0) {
				hi += pl.z * (pl.z > 0 ? box.getMaxZ() : box.getMinZ());
				lo += pl.z * (pl.z > 0 ? box.getMinZ() : box.getMaxZ());
			}
			if (lo > 0) return Containment.OUTSIDE;
			if (hi > 0) inside = false;
		}
		return inside ? Containment.INSIDE : Containment.INTERSECTS;
	}
}
