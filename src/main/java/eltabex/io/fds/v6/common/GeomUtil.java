package eltabex.io.fds.v6.common;

import javax.vecmath.Vector3d;

/**
 * Conversions between FDS orientation codes (IOR: +-1, +-2, +-3 for the
 * positive and negative x, y and z directions) and vectors.
 */
public final class GeomUtil {

    private GeomUtil() {
    }

    /**
     * @param ior
     *            an FDS orientation code
     * @return the unit vector of the code, or a zero vector for 0
     */
    public static Vector3d toWorldVec(int ior) {
        Vector3d v = new Vector3d();
        double sign = Math.signum(ior);
        switch (Math.abs(ior)) {
            case 1:
                v.x = sign;
                break;
            case 2:
                v.y = sign;
                break;
            case 3:
                v.z = sign;
                break;
            default:
                break;
        }
        return v;
    }

    /**
     * @return the FDS orientation code of an axis-aligned vector, or 0 if the
     *         vector is null, zero or not along an axis (within a small tolerance)
     */
    public static int toFDSVec(Vector3d v) {
        if (v == null)
            return 0;
        double[] c = { v.x, v.y, v.z };
        double tol = 1e-6 * v.length();
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(c[i]) > tol) {
                if (axis >= 0)
                    return 0;
                axis = i;
            }
        }
        if (axis < 0)
            return 0;
        return (c[axis] > 0) ? axis + 1 : -(axis + 1);
    }
}
