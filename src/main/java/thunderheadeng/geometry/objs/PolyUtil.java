package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/**
 * Helpers over polygons.
 */
public final class PolyUtil {
	private PolyUtil() {
	}

	/** Returns a new polygon from its loops, outer loop first. */
	public static IPolygon newPoly(Point3d[][] loops) {
		return new Polygon(loops);
	}

	/** Returns the points of one loop of a polygon. */
	public static Point3d[] getLoop(IPolygon poly, int loop) {
		Point3d[] pts = new Point3d[poly.getNumPoints(loop)];
		for (int i = 0; i < pts.length; i++)
			pts[i] = poly.getPoint(loop, i);
		return pts;
	}

	/** Returns the points of every loop of a polygon. */
	public static Point3d[][] getLoops(IPolygon poly) {
		Point3d[][] loops = new Point3d[poly.getNumLoops()][];
		for (int l = 0; l < loops.length; l++)
			loops[l] = getLoop(poly, l);
		return loops;
	}

	/**
	 * Returns the points of every loop of <code>poly</code>, loop after loop; with
	 * <code>close</code>, each loop ends with its first point again.
	 */
	public static Point3d[] getAllVerts(IPolygon poly, boolean close) {
		int n = 0;
		for (int l = 0; l < poly.getNumLoops(); l++)
			n += poly.getNumPoints(l) + (close && poly.getNumPoints(l) > 0 ? 1 : 0);
		Point3d[] out = new Point3d[n];
		int k = 0;
		for (int l = 0; l < poly.getNumLoops(); l++) {
			int cnt = poly.getNumPoints(l);
			for (int i = 0; i < cnt; i++)
				out[k++] = poly.getPoint(l, i);
			if (close && cnt > 0) out[k++] = poly.getPoint(l, 0);
		}
		return out;
	}

	/** True if both polygons have the same loops of equal points, or both are null. */
	public static boolean polysEqual(IPolygon a, IPolygon b) {
		if (a == b) return true;
		if (a == null || b == null || a.getNumLoops() != b.getNumLoops()) return false;
		for (int l = 0; l < a.getNumLoops(); l++) {
			if (a.getNumPoints(l) != b.getNumPoints(l)) return false;
			for (int i = 0; i < a.getNumPoints(l); i++)
				if (!a.getPoint(l, i).equals(b.getPoint(l, i))) return false;
		}
		return true;
	}

	/** Reverses an array of points in place. */
	static void reverse(Point3d[] pts) {
		for (int i = 0, j = pts.length - 1; i < j; i++, j--) {
			Point3d t = pts[i];
			pts[i] = pts[j];
			pts[j] = t;
		}
	}
}
