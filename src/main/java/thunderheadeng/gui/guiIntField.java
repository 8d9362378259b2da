/*
 * Reads and writes whole numbers for the value field; range checks reuse guiDoubleField.checkRange
 * with the int widened to double, and a null range accepts every number.
 */
package thunderheadeng.gui;

import java.text.ParseException;

import thunderheadeng.util.IntVR;
import thunderheadeng.util.ValueRange;

/** A field holding a whole number, as an {@link Integer}, optionally limited to a range. */
public class guiIntField extends guiValueField {
	private ValueRange d_range;

	/** An empty field. */
	public guiIntField() {
		updateValidity();
	}

	public guiIntField(int value) {
		this(value, null);
	}

	/**
	 * No updateValidity call is needed here: setValue puts in non-empty text, and the base class's
	 * document listener rechecks the field.
	 */
	public guiIntField(int value, IntVR range) {
		d_range = range;
		setValue(value);
	}

	public void setValueRange(ValueRange range) {
		d_range = range;
		updateValidity();
	}

	@Override
	protected Object parseValue(String text) throws ParseException {
		try {
			// Only a trimmed, optionally signed run of decimal digits in int range is read; "3.0",
			// "1e3" or "3000000000" throw and are reported as a ParseException at position 0.
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			throw new ParseException("Not a whole number: " + text, 0);
		}
	}

	@Override
	protected String formatValue(Object value) {
		return Integer.toString(((Number) value).intValue());
	}

	@Override
	protected String checkRange(Object value) {
		return guiDoubleField.checkRange(d_range, ((Integer) value).intValue());
	}
}
