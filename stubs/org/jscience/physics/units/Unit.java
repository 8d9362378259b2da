// Stands in for JScience 3's org.jscience.physics.units, which is not served: each call is
// handed on to javax.measure of JScience 4.3.1 (org.jscience:jscience:4.3.1), so conversions
// are real.
package org.jscience.physics.units;

import java.io.Serializable;

import javax.measure.converter.UnitConverter;

/**
 * A unit of measure. Units are immutable; the arithmetic methods make new ones.
 *
 * @param <Q> the kind of quantity measured (not checked here)
 */
public final class Unit<Q> implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The unit of dimensionless quantities (fractions, factors, counts). */
	public static final Unit<?> ONE = new Unit<Object>(javax.measure.unit.Unit.ONE);

	private final javax.measure.unit.Unit<?> d_unit;

	Unit(javax.measure.unit.Unit<?> unit) {
		d_unit = unit;
	}

	/** @return the javax.measure unit this one hands on to */
	javax.measure.unit.Unit<?> measure() {
		return d_unit;
	}

	/** @return the product of this unit and <code>that</code>, e.g. kg·K */
	public Unit<?> multiply(Unit<?> that) {
		return new Unit<Object>(d_unit.times(that.d_unit));
	}

	/** @return the quotient of this unit by <code>that</code>, e.g. kJ/kg */
	public Unit<?> divide(Unit<?> that) {
		return new Unit<Object>(d_unit.divide(that.d_unit));
	}

	/** @return this unit raised to the <code>n</code>-th power, e.g. m³ */
	public Unit<?> pow(int n) {
		return new Unit<Object>(d_unit.pow(n));
	}

	/** @return the <code>n</code>-th root of this unit, e.g. (m·s)^½ */
	public Unit<?> root(int n) {
		return new Unit<Object>(d_unit.root(n));
	}

	/** @return the SI unit of the same dimension, e.g. m for ft and K for °C */
	public Unit<?> getStandardUnit() {
		return new Unit<Object>(d_unit.getStandardUnit());
	}

	/**
	 * @return the converter from values in this unit to values in <code>that</code>
	 * @throws ConversionException if the dimensions differ, or if a unit cannot be expressed in
	 *         SI (a root of a prefixed or non-SI unit, such as bar^½)
	 */
	public UnitConverter getConverterTo(Unit<?> that) {
		try {
			return d_unit.getConverterTo(that.d_unit);
		} catch (javax.measure.converter.ConversionException e) {
			throw new ConversionException(e.getMessage());
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Unit && d_unit.equals(((Unit<?>) o).d_unit);
	}

	@Override
	public int hashCode() {
		return d_unit.hashCode();
	}

	/** @return the unit's symbol as shown to the user, e.g. <code>kW/m²</code>; empty for {@link #ONE} */
	@Override
	public String toString() {
		return d_unit.toString().replace("\u2103", "\u00b0C").replace("^1:2", "^\u00bd");
	}
}
