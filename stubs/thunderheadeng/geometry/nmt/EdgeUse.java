// Stand-in for the maker's polyhedral boolean engine (non-manifold topology model), which
// is not available: a plain directed edge record.
package thunderheadeng.geometry.nmt;

import thunderheadeng.geometry.objs.Point;

/**
 * One use of an edge by a face loop, running from {@link #v1()} to {@link #v2()}.
 */
public class EdgeUse {
	private final Point d_v1;
	private final Point d_v2;

	public EdgeUse(Point v1, Point v2) {
		d_v1 = v1;
		d_v2 = v2;
	}

	/** The start vertex. */
	public Point v1() {
		return d_v1;
	}

	/** The end vertex. */
	public Point v2() {
		return d_v2;
	}
}
