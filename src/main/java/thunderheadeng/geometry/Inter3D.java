package thunderheadeng.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Intersections of lines with planes.
 */
public final class Inter3D {
	private Inter3D() {
	}

	/**
	 * Intersects the line through <code>origin</code> along <code>dir</code> with the plane
	 * x = <code>x</code>. Returns false, leaving <code>out</code> alone, if the line is
	 * parallel to the plane (|dir.x| &lt;= tol).
	 */
	public static boolean lineXPlaneIntersection(Point3d out, Point3d origin, Vector3d dir, double x, double tol) {
		return lineAxisPlaneIntersection(out, origin, dir, 0, x, tol);
	}

	/** As {@link #lineXPlaneIntersection}, with the plane y = <code>y</code>. */
	public static boolean lineYPlaneIntersection(Point3d out, Point3d origin, Vector3d dir, double y, double tol) {
		return lineAxisPlaneIntersection(out, origin, dir, 1, y, tol);
	}

	/** As {@link #lineXPlaneIntersection}, with the plane z = <code>z</code>. */
	public static boolean lineZPlaneIntersection(Point3d out, Point3d origin, Vector3d dir, double z, double tol) {
		return lineAxisPlaneIntersection(out, origin, dir, 2, z, tol);
	}

	private static boolean lineAxisPlaneIntersection(Point3d out, Point3d origin, Vector3d dir, int axis,
			double val, double tol) {
		double[] o = { origin.x, origin.y, origin.z };
		double[] d = { dir.x, dir.y, dir.z };
		if (Math.abs(d[axis]) <= tol) return false;
		double t = (val - o[axis]) / d[axis];
		out.scaleAdd(t, dir, origin);
		// exact on the plane's own axis
		if (axis == 0) out.x = val;
		else if (axis == 1) out.y = val;
		else out.z = val;
		return true;
	}

	/**
	 * Intersects the line through <code>origin</code> along <code>dir</code> with a plane.
	 * Returns null if the line is parallel to the plane: the cosine of the angle between
	 * the line and the plane's normal is at most <code>tol</code>.
	 */
	public static Point3d linePlaneIntersection(Point3d origin, Vector3d dir, Plane3d plane, double tol) {
		Vector3d n = plane.getNormal();
		double nd = n.dot(dir);
		double len = n.length() * dir.length();
		if (len == 0 || Math.abs(nd) <= tol * len) return null;
		double t = -plane.dot(origin) / nd;
		Point3d p = new Point3d();
		p.scaleAdd(t, dir, origin);
		return p;
	}
}
