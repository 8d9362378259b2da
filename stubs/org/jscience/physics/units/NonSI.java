// Stands in for JScience 3's org.jscience.physics.units, which is not served: each call is
// handed on to javax.measure of JScience 4.3.1 (org.jscience:jscience:4.3.1), so conversions
// are real.
package org.jscience.physics.units;

/** The units outside the SI that the program uses. */
public final class NonSI {
	private NonSI() {
	}

	public static final Unit<?> DEGREE_ANGLE = new Unit<Object>(javax.measure.unit.NonSI.DEGREE_ANGLE);
	public static final Unit<?> MINUTE = new Unit<Object>(javax.measure.unit.NonSI.MINUTE);
	public static final Unit<?> FOOT = new Unit<Object>(javax.measure.unit.NonSI.FOOT);
	public static final Unit<?> LITER = new Unit<Object>(javax.measure.unit.NonSI.LITER);
	public static final Unit<?> BAR = new Unit<Object>(javax.measure.unit.NonSI.BAR);
	public static final Unit<?> PERCENT = new Unit<Object>(javax.measure.unit.NonSI.PERCENT);
}
