package thunderheadeng.util;

/**
 * The range of values that a field accepts: an optional lower and upper limit, each inclusive
 * or exclusive.
 */
public class ValueRange {
	private final double d_min, d_max;
	private final boolean d_minIncl, d_maxIncl;

	/** Use infinities for a side without a limit. */
	protected ValueRange(double min, boolean minIncl, double max, boolean maxIncl) {
		d_min = min;
		d_max = max;
		d_minIncl = minIncl;
		d_maxIncl = maxIncl;
	}

	public boolean contains(double v) {
		boolean aboveMin = d_minIncl ? v >= d_min : v > d_min;
		boolean belowMax = d_maxIncl ? v <= d_max : v < d_max;
		return aboveMin && belowMax;
	}

	/** @return the range in interval notation, e.g. <code>[0, 1]</code> or <code>(0, inf)</code> */
	@Override
	public String toString() {
		return (d_minIncl ? "[" : "(") + bound(d_min) + ", " + bound(d_max) + (d_maxIncl ? "]" : ")");
	}

	private String bound(double v) {
		return Double.isInfinite(v) ? (v < 0 ? "-inf" : "inf") : Global.format(v);
	}
}
