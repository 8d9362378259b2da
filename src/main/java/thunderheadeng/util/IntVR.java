package thunderheadeng.util;

/** A range of integer values. */
public class IntVR extends ValueRange {
	protected IntVR(int min, boolean minIncl, double max, boolean maxIncl) {
		super(min, minIncl, max, maxIncl);
	}

	/** @param inclusive whether <code>min</code> itself is accepted */
	public static IntVR above(int min, boolean inclusive) {
		return new IntVR(min, inclusive, Double.POSITIVE_INFINITY, false);
	}
}
