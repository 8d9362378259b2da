// Stands in for JScience 3's org.jscience.physics.units, which is not served: each call is
// handed on to javax.measure of JScience 4.3.1 (org.jscience:jscience:4.3.1), so conversions
// are real.
package org.jscience.physics.units;

/** Thrown when a value cannot be converted from one unit to another, e.g. from m to s. */
public class ConversionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}
}
