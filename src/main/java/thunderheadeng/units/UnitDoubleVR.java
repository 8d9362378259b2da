package thunderheadeng.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import thunderheadeng.util.DoubleVR;

/**
 * The range of values with units that a field accepts: an optional lower and upper limit,
 * each inclusive or exclusive, given in one unit. A field that shows its values in another
 * unit asks for the limits in that unit with {@link #getDoubleRange(Unit)}.
 */
public final class UnitDoubleVR implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Accepts every value, in any unit. */
	public static final UnitDoubleVR UNBOUNDED = new UnitDoubleVR(Double.NEGATIVE_INFINITY, false,
			Double.POSITIVE_INFINITY, false, Unit.ONE);

	private final double d_min, d_max;
	private final boolean d_minIncl, d_maxIncl;
	private final Unit<?> d_unit;

	/** Use infinities for a side without a limit; <code>min</code> and <code>max</code> are in <code>unit</code>. */
	private UnitDoubleVR(double min, boolean minIncl, double max, boolean maxIncl, Unit<?> unit) {
		d_min = min;
		d_max = max;
		d_minIncl = minIncl;
		d_maxIncl = maxIncl;
		d_unit = unit;
	}

	/**
	 * @param min the lower limit, in <code>unit</code>
	 * @param inclusive whether <code>min</code> itself is accepted
	 */
	public static UnitDoubleVR above(double min, Unit<?> unit, boolean inclusive) {
		return new UnitDoubleVR(min, inclusive, Double.POSITIVE_INFINITY, false, unit);
	}

	/** @param inclusive whether <code>min</code> itself is accepted */
	public static UnitDoubleVR above(UnitDouble min, boolean inclusive) {
		return above(min.getValueNoUnit(), min.getUnit(), inclusive);
	}

	/** @return the same range with its limits expressed in <code>unit</code> */
	public DoubleVR getDoubleRange(Unit<?> unit) {
		return DoubleVR.between(limit(d_min, unit), limit(d_max, unit), d_minIncl, d_maxIncl);
	}

	/** A missing (infinite) limit stays missing in every unit. */
	private double limit(double v, Unit<?> unit) {
		return Double.isInfinite(v) ? v : UnitDouble.convert(v, d_unit, unit);
	}
}
