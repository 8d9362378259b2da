package eltabex.util;

import javax.vecmath.Point3d;

/**
 * Puts the corners of a box in order.
 */
public class Rectifier {

    private Rectifier() {
    }

    /**
     * Swaps coordinates between <code>min</code> and <code>max</code> so that each coordinate
     * of <code>min</code> is at most that of <code>max</code>.
     */
    public static void rectify(Point3d min, Point3d max) {
        if (min.x > max.x) {
            double t = min.x;
            min.x = max.x;
            max.x = t;
        }
        if (min.y > max.y) {
            double t = min.y;
            min.y = max.y;
            max.y = t;
        }
        if (min.z > max.z) {
            double t = min.z;
            min.z = max.z;
            max.z = t;
        }
    }
}
