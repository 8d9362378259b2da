package thunderheadeng.units;

import java.io.Serializable;
import java.text.NumberFormat;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.Unit;

/**
 * A number with the unit it is measured in, e.g. 2.5 m or 20 °C. Immutable.
 * <p>
 * Two values are equal when they measure the same amount, whatever their units:
 * 1 ft equals 0.3048 m. They are compared the same way.
 */
public final class UnitDouble implements Comparable<UnitDouble>, Serializable {
	private static final long serialVersionUID = 1L;

	private final double d_value;
	private final Unit<?> d_unit;

	public UnitDouble(double value, Unit<?> unit) {
		if (unit == null)
			throw new NullPointerException("unit");
		d_value = value;
		d_unit = unit;
	}

	/**
	 * @return <code>value</code>, given in <code>from</code>, expressed in <code>to</code>
	 * @throws ConversionException if the units measure different things
	 */
	public static double convert(double value, Unit<?> from, Unit<?> to) {
		if (from.equals(to))
			return value;
		return from.getConverterTo(to).convert(value);
	}

	/** @return <code>value</code>, given in <code>from</code>, as a value in <code>to</code> */
	public static UnitDouble from(double value, Unit<?> from, Unit<?> to) {
		return new UnitDouble(convert(value, from, to), to);
	}

	/** @return this value expressed in <code>unit</code> */
	public double getValue(Unit<?> unit) {
		return convert(d_value, d_unit, unit);
	}

	/** @return the number as stored, in this value's own unit */
	public double getValueNoUnit() {
		return d_value;
	}

	public Unit<?> getUnit() {
		return d_unit;
	}

	/**
	 * @return this value plus <code>other</code>, in this value's unit. Meant for amounts such
	 *         as lengths, not for absolute temperatures.
	 */
	public UnitDouble add(UnitDouble other) {
		return new UnitDouble(d_value + other.getValue(d_unit), d_unit);
	}

	/** @return this value minus <code>other</code>, in this value's unit */
	public UnitDouble sub(UnitDouble other) {
		return new UnitDouble(d_value - other.getValue(d_unit), d_unit);
	}

	/** @return this value times <code>factor</code> */
	public UnitDouble scale(double factor) {
		return new UnitDouble(d_value * factor, d_unit);
	}

	public UnitDouble negate() {
		return new UnitDouble(-d_value, d_unit);
	}

	/** The value in the SI unit of its dimension, on which equality and order are based. */
	private double standardValue() {
		return convert(d_value, d_unit, d_unit.getStandardUnit());
	}

	/** @throws ConversionException if the units measure different things */
	@Override
	public int compareTo(UnitDouble other) {
		if (d_unit.equals(other.d_unit))
			return Double.compare(d_value, other.d_value);
		return Double.compare(standardValue(), other.standardValue());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UnitDouble))
			return false;
		UnitDouble other = (UnitDouble) o;
		if (d_unit.equals(other.d_unit))
			return same(d_value, other.d_value);
		if (!d_unit.getStandardUnit().equals(other.d_unit.getStandardUnit()))
			return false;
		try {
			return same(standardValue(), other.standardValue());
		} catch (ConversionException e) {
			return false; // a unit that cannot be put in SI (e.g. a K-factor) only equals itself
		}
	}

	private static boolean same(double a, double b) {
		return a == b || (Double.isNaN(a) && Double.isNaN(b));
	}

	@Override
	public int hashCode() {
		try {
			return 31 * d_unit.getStandardUnit().hashCode() + hash(standardValue());
		} catch (ConversionException e) {
			return 31 * d_unit.hashCode() + hash(d_value);
		}
	}

	/** Hashes 0.0 and -0.0 alike, as {@link #equals(Object)} finds them equal. */
	private static int hash(double v) {
		return Double.hashCode(v == 0.0 ? 0.0 : v);
	}

	/** @return e.g. <code>2.5 m</code>, or the bare number for a dimensionless value */
	@Override
	public String toString() {
		return withUnit(String.valueOf(d_value));
	}

	/** @return the value written with <code>fmt</code>, followed by its unit, e.g. <code>0.250 m</code> */
	public String format(NumberFormat fmt) {
		return withUnit(fmt.format(d_value));
	}

	private String withUnit(String number) {
		String symbol = d_unit.toString();
		return symbol.isEmpty() ? number : number + " " + symbol;
	}
}
