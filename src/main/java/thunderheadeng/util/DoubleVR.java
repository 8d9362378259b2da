package thunderheadeng.util;

/** A range of floating-point values. */
public class DoubleVR extends ValueRange {
	protected DoubleVR(double min, boolean minIncl, double max, boolean maxIncl) {
		super(min, minIncl, max, maxIncl);
	}

	/** @param inclusive whether <code>min</code> itself is accepted */
	public static DoubleVR above(double min, boolean inclusive) {
		return new DoubleVR(min, inclusive, Double.POSITIVE_INFINITY, false);
	}

	public static DoubleVR between(double min, double max, boolean minIncl, boolean maxIncl) {
		return new DoubleVR(min, minIncl, max, maxIncl);
	}
}
