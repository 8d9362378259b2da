package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Plane3d;

/**
 * Ray arithmetic shared by the primitives' picking.
 */
final class PickUtil {
	private PickUtil() {
	}

	/**
	 * Returns the point of segment [a, b] nearest the line through <code>o</code> along <code>d</code>.
	 */
	static Point3d closestOnSegment(Point3d a, Point3d b, Point3d o, Vector3d d) {
		Vector3d u = new Vector3d();
		u.sub(b, a);
		Vector3d w = new Vector3d();
		w.sub(a, o);
		double uu = u.dot(u), ud = u.dot(d), dd = d.dot(d), uw = u.dot(w), dw = d.dot(w);
		if (uu == 0) return new Point3d(a);
		double s;
		double denom = uu * dd - ud * ud;
		if (dd == 0) s = -uw / uu;
		else if (Math.abs(denom) <= 1e-12 * uu * dd) s = 0;
		else s = (ud * dw - dd * uw) / denom;
		s = Math.max(0, Math.min(1, s));
		Point3d p = new Point3d();
		p.scaleAdd(s, u, a);
		return p;
	}

	/**
	 * Returns where the pick ray meets a plane, or null if it misses: the ray runs from
	 * <code>start</code> to <code>end</code>, or, if they coincide, from <code>start</code> along <code>dir</code>.
	 */
	static Point3d rayPlane(Point3d start, Point3d end, Vector3d dir, Plane3d plane) {
		Vector3d seg = new Vector3d();
		seg.sub(end, start);
		boolean bounded = seg.lengthSquared() > 0;
		if (!bounded) seg.set(dir);
		double nd = plane.x * seg.x + plane.y * seg.y + plane.z * seg.z;
		if (nd == 0) return null;
		double t = -plane.dot(start) / nd;
		if (t < 0 || (bounded && t > 1)) return null;
		Point3d p = new Point3d();
		p.scaleAdd(t, seg, start);
		return p;
	}

	/** The direction of the pick ray. */
	static Vector3d rayDir(Point3d start, Point3d end, Vector3d dir) {
		Vector3d seg = new Vector3d();
		seg.sub(end, start);
		if (seg.lengthSquared() == 0) seg.set(dir);
		return seg;
	}
}
