// Stands in for JScience 3's org.jscience.physics.units, which is not served: each call is
// handed on to javax.measure of JScience 4.3.1 (org.jscience:jscience:4.3.1), so conversions
// are real.
package org.jscience.physics.units;

/** The SI units, and the SI prefixes the program uses. */
public final class SI {
	private SI() {
	}

	public static final Unit<?> METER = new Unit<Object>(javax.measure.unit.SI.METER);
	public static final Unit<?> SECOND = new Unit<Object>(javax.measure.unit.SI.SECOND);
	public static final Unit<?> KILOGRAM = new Unit<Object>(javax.measure.unit.SI.KILOGRAM);
	public static final Unit<?> GRAM = new Unit<Object>(javax.measure.unit.SI.GRAM);
	public static final Unit<?> MOLE = new Unit<Object>(javax.measure.unit.SI.MOLE);
	public static final Unit<?> KELVIN = new Unit<Object>(javax.measure.unit.SI.KELVIN);
	public static final Unit<?> CELSIUS = new Unit<Object>(javax.measure.unit.SI.CELSIUS);
	public static final Unit<?> JOULE = new Unit<Object>(javax.measure.unit.SI.JOULE);
	public static final Unit<?> WATT = new Unit<Object>(javax.measure.unit.SI.WATT);
	public static final Unit<?> PASCAL = new Unit<Object>(javax.measure.unit.SI.PASCAL);

	/** @return <code>unit</code> times 1000, e.g. kJ */
	public static <Q> Unit<Q> KILO(Unit<Q> unit) {
		return new Unit<Q>(javax.measure.unit.SI.KILO(unit.measure()));
	}

	/** @return <code>unit</code> divided by 1000000, e.g. µm */
	public static <Q> Unit<Q> MICRO(Unit<Q> unit) {
		return new Unit<Q>(javax.measure.unit.SI.MICRO(unit.measure()));
	}
}
