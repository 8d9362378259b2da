package thunderheadeng.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Point and vector arithmetic that returns new objects and leaves its arguments alone.
 */
public final class Util3D {
	private Util3D() {
	}

	/** Returns the axis (0 = x, 1 = y, 2 = z) of the largest component of <code>v</code> in size. */
	public static int getClosestAxis(Tuple3d v) {
		double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
		if (ax >= ay && ax >= az) return 0;
		return ay >= az ? 1 : 2;
	}

	public static Point3d getMidPoint(Point3d a, Point3d b) {
		Point3d p = new Point3d();
		p.interpolate(a, b, 0.5);
		return p;
	}

	/** Returns <code>p</code> transformed by <code>xf</code>. */
	public static Point3d xform(Matrix4d xf, Point3d p) {
		Point3d r = new Point3d();
		xf.transform(p, r);
		return r;
	}

	/** Returns the direction <code>v</code> transformed by <code>xf</code> (without translation). */
	public static Vector3d xform(Matrix4d xf, Vector3d v) {
		Vector3d r = new Vector3d();
		xf.transform(v, r);
		return r;
	}

	/**
	 * Returns the parameter t of the point on the line <code>origin + t*dir</code> that is
	 * nearest <code>p</code>.
	 */
	public static double tOnLine(Point3d origin, Vector3d dir, Point3d p) {
		double len2 = dir.lengthSquared();
		if (len2 == 0) return 0;
		return ((p.x - origin.x) * dir.x + (p.y - origin.y) * dir.y + (p.z - origin.z) * dir.z) / len2;
	}

	public static Vector3d scale(Vector3d v, double s) {
		Vector3d r = new Vector3d(v);
		r.scale(s);
		return r;
	}

	public static Vector3d negate(Vector3d v) {
		Vector3d r = new Vector3d(v);
		r.negate();
		return r;
	}

	/** Returns <code>v</code> scaled to unit length, or a copy of it if it has no length. */
	public static Vector3d normalize(Vector3d v) {
		Vector3d r = new Vector3d(v);
		if (r.lengthSquared() > 0) r.normalize();
		return r;
	}

	/** Returns the vector from <code>a</code> to <code>b</code>. */
	public static Vector3d vector(Point3d a, Point3d b) {
		Vector3d r = new Vector3d();
		r.sub(b, a);
		return r;
	}

	/** Returns <code>p + v</code>. */
	public static Point3d add(Point3d p, Tuple3d v) {
		Point3d r = new Point3d(p);
		r.add(v);
		return r;
	}

	/** Returns <code>a - b</code>. */
	public static Point3d sub(Point3d a, Point3d b) {
		Point3d r = new Point3d();
		r.sub(a, b);
		return r;
	}

	/** Returns <code>p</code> with each coordinate rounded to the nearest multiple of <code>tol</code>. */
	public static Point3d round(Point3d p, double tol) {
		if (tol <= 0) return new Point3d(p);
		return new Point3d(
			Math.round(p.x / tol) * tol,
			Math.round(p.y / tol) * tol,
			Math.round(p.z / tol) * tol);
	}
}
