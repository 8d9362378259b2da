package thunderheadeng.geometry.search;

/**
 * How a tested region relates to a test: entirely outside it, partly inside it,
 * or entirely inside it.
 */
public enum Containment {
	OUTSIDE(false),
	INTERSECTS(true),
	INSIDE(true);

	/** True if at least part of the tested region passes the test. */
	public final boolean positive;

	private Containment(boolean positive) {
		this.positive = positive;
	}
}
