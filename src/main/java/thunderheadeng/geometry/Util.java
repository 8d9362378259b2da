package thunderheadeng.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * General geometry helpers.
 */
public final class Util {
	private Util() {
	}

	/** Returns the axis (0 = x, 1 = y, 2 = z) that <code>v</code> is nearest to in direction. */
	public static int getClosestAxis(Tuple3d v) {
		return Util3D.getClosestAxis(v);
	}

	/** Returns a new matrix translating by (x, y, z). */
	public static Matrix4d translateMat(double x, double y, double z) {
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		m.setTranslation(new Vector3d(x, y, z));
		return m;
	}
}
