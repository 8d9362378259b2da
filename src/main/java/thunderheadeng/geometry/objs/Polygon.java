package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/**
 * A general planar polygon, with an outer loop and any holes.
 */
public class Polygon extends APolygon {
	static final long serialVersionUID = 1L;

	private final Point3d[][] d_loops;

	/** Creates a polygon from its loops, outer loop first; the points are kept, not copied. */
	public Polygon(Point3d[][] loops) {
		d_loops = new Point3d[loops.length][];
		for (int l = 0; l < loops.length; l++)
			d_loops[l] = loops[l].clone();
	}

	public int getNumLoops() {
		return d_loops.length;
	}

	public int getNumPoints(int loop) {
		return d_loops[loop].length;
	}

	public Point3d getPoint(int loop, int ix) {
		return d_loops[loop][ix];
	}
}
