/*
 * Tests axis-aligned boxes against the sphere by comparing squared distances from the center to
 * the box's nearest and farthest points with the squared radius, so no square roots are taken.
 */
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.ITest;

/**
 * A sphere, used as a search test: finds bounds that come within its radius of its center.
 */
public class BoundingSphere implements ITest<AABox> {
	public final Point3d center;
	public final double radius;

	public BoundingSphere(Point3d center, double radius) {
		this.center = new Point3d(center);
		this.radius = radius;
	}

	public Containment test(AABox box) {
		if (box.isEmpty()) return Containment.OUTSIDE;
		// Per axis, dist gives the gap from the center to the box's interval, zero inside it; e.g.
		// center x 5 and box x [1, 3] give 2.
		double near = sq(dist(center.x, box.getMinX(), box.getMaxX()))
			+ sq(dist(center.y, box.getMinY(), box.getMaxY()))
			+ sq(dist(center.z, box.getMinZ(), box.getMaxZ()));
		double r2 = radius * radius;
		if (near > r2) return Containment.OUTSIDE;
		// Farthest corner: per axis, the larger distance to either face; within the radius means
		// the whole box is inside.
		double far = sq(Math.max(Math.abs(center.x - box.getMinX()), Math.abs(center.x - box.getMaxX())))
			+ sq(Math.max(Math.abs(center.y - box.getMinY()), Math.abs(center.y - box.getMaxY())))
			+ sq(Math.max(Math.abs(center.z - box.getMinZ()), Math.abs(center.z - box.getMaxZ())));
		return far <= r2 ? Containment.INSIDE : Containment.INTERSECTS;
	}

	/** Distance from <code>v</code> to the interval [min, max]. */
	private static double dist(double v, double min, double max) {
		if (v < min) return min - v;
		if (v > max) return v - max;
		return 0;
	}

	private static double sq(double v) {
		return v * v;
	}
}
