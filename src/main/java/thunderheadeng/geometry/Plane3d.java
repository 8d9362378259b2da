package thunderheadeng.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * The plane <code>x*px + y*py + z*pz + w = 0</code>. Its normal (x, y, z) points to its
 * positive side, where {@link #dot(Tuple3d)} is positive.
 */
public class Plane3d implements Serializable {
	static final long serialVersionUID = 1L;

	public final double x, y, z, w;

	public Plane3d(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/** The plane with normal <code>n</code> through <code>p</code>. */
	public Plane3d(Vector3d n, Point3d p) {
		this(n.x, n.y, n.z, -(n.x * p.x + n.y * p.y + n.z * p.z));
	}

	/** Returns a new vector holding the plane's normal. */
	public Vector3d getNormal() {
		return new Vector3d(x, y, z);
	}

	/** The signed distance of <code>p</code> from the plane, in units of the normal's length. */
	public double dot(Tuple3d p) {
		return x * p.x + y * p.y + z * p.z + w;
	}

	public String toString() {
		return "Plane3d(" + x + ", " + y + ", " + z + ", " + w + ")";
	}
}
