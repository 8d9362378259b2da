package thunderheadeng.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import thunderheadeng.geometry.search.Containment;

/**
 * An axis-aligned box. A new box made with no arguments is empty (its minimum lies above
 * its maximum) and grows as points and boxes are added to it.
 */
public class AABox implements Serializable {
	static final long serialVersionUID = 1L;

	private double d_minX, d_minY, d_minZ;
	private double d_maxX, d_maxY, d_maxZ;

	/** Creates an empty box. */
	public AABox() {
		d_minX = d_minY = d_minZ = Double.POSITIVE_INFINITY;
		d_maxX = d_maxY = d_maxZ = Double.NEGATIVE_INFINITY;
	}

	public AABox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		d_minX = minX;
		d_minY = minY;
		d_minZ = minZ;
		d_maxX = maxX;
		d_maxY = maxY;
		d_maxZ = maxZ;
	}

	public AABox(Tuple3d min, Tuple3d max) {
		this(min.x, min.y, min.z, max.x, max.y, max.z);
	}

	public AABox(AABox box) {
		this(box.d_minX, box.d_minY, box.d_minZ, box.d_maxX, box.d_maxY, box.d_maxZ);
	}

	/** True if the box holds no point (nothing was added to it). */
	public boolean isEmpty() {
		return d_minX > d_maxX || d_minY > d_maxY || d_minZ > d_maxZ;
	}

	/** Grows the box to hold the given points. */
	public AABox add(Tuple3d... pts) {
		for (Tuple3d p : pts) {
			d_minX = Math.min(d_minX, p.x);
			d_minY = Math.min(d_minY, p.y);
			d_minZ = Math.min(d_minZ, p.z);
			d_maxX = Math.max(d_maxX, p.x);
			d_maxY = Math.max(d_maxY, p.y);
			d_maxZ = Math.max(d_maxZ, p.z);
		}
		return this;
	}

	/** Grows the box to the union of itself and <code>box</code>. */
	public AABox add(AABox box) {
		if (box.isEmpty()) return this;
		d_minX = Math.min(d_minX, box.d_minX);
		d_minY = Math.min(d_minY, box.d_minY);
		d_minZ = Math.min(d_minZ, box.d_minZ);
		d_maxX = Math.max(d_maxX, box.d_maxX);
		d_maxY = Math.max(d_maxY, box.d_maxY);
		d_maxZ = Math.max(d_maxZ, box.d_maxZ);
		return this;
	}

	/** Returns a new point at the minimum corner. */
	public Point3d getMin() {
		return new Point3d(d_minX, d_minY, d_minZ);
	}

	/** Returns a new point at the maximum corner. */
	public Point3d getMax() {
		return new Point3d(d_maxX, d_maxY, d_maxZ);
	}

	/** Returns a new point at the center of the box. */
	public Point3d getCenter() {
		return new Point3d((d_minX + d_maxX) * 0.5, (d_minY + d_maxY) * 0.5, (d_minZ + d_maxZ) * 0.5);
	}

	public double getMinX() { return d_minX; }
	public double getMinY() { return d_minY; }
	public double getMinZ() { return d_minZ; }
	public double getMaxX() { return d_maxX; }
	public double getMaxY() { return d_maxY; }
	public double getMaxZ() { return d_maxZ; }

	/** The extent along x. */
	public double getWidth() {
		return d_maxX - d_minX;
	}

	/** The extent along y. */
	public double getDepth() {
		return d_maxY - d_minY;
	}

	/** The extent along z. */
	public double getHeight() {
		return d_maxZ - d_minZ;
	}

	/** True if <code>p</code> lies in the box or on its boundary. */
	public boolean contains(Tuple3d p) {
		return p.x >= d_minX && p.x <= d_maxX
			&& p.y >= d_minY && p.y <= d_maxY
			&& p.z >= d_minZ && p.z <= d_maxZ;
	}

	/** Returns how <code>box</code> relates to this box. */
	public Containment test(AABox box) {
		return test(box, 0);
	}

	/**
	 * Returns how <code>box</code> relates to this box grown by <code>tol</code> on every side:
	 * outside it, overlapping it, or entirely inside it.
	 */
	public Containment test(AABox box, double tol) {
		if (isEmpty() || box.isEmpty()) return Containment.OUTSIDE;
		double minX = d_minX - tol, minY = d_minY - tol, minZ = d_minZ - tol;
		double maxX = d_maxX + tol, maxY = d_maxY + tol, maxZ = d_maxZ + tol;
		if (box.d_maxX < minX || box.d_minX > maxX
				|| box.d_maxY < minY || box.d_minY > maxY
				|| box.d_maxZ < minZ || box.d_minZ > maxZ)
			return Containment.OUTSIDE;
		if (box.d_minX >= minX && box.d_maxX <= maxX
				&& box.d_minY >= minY && box.d_maxY <= maxY
				&& box.d_minZ >= minZ && box.d_maxZ <= maxZ)
			return Containment.INSIDE;
		return Containment.INTERSECTS;
	}

	public boolean equals(Object o) {
		if (!(o instanceof AABox)) return false;
		AABox b = (AABox)o;
		return d_minX == b.d_minX && d_minY == b.d_minY && d_minZ == b.d_minZ
			&& d_maxX == b.d_maxX && d_maxY == b.d_maxY && d_maxZ == b.d_maxZ;
	}

	public int hashCode() {
		return getMin().hashCode() * 31 + getMax().hashCode();
	}

	public String toString() {
		return "[" + getMin() + " - " + getMax() + "]";
	}
}
