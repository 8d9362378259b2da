/*
 * Adapts a java.text.Format to the value field: formatValue writes the value with it, parseValue
 * reads text with it, and the base class uses both for display, reading and tinting bad entries.
 */
package thunderheadeng.gui;

import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/** A field whose value is read and written by a {@link Format}. */
public class guiFormattedFld extends guiValueField {
	private final Format d_format;

	public guiFormattedFld(Format format) {
		d_format = format;
		setHorizontalAlignment(LEFT);
		updateValidity();
	}

	@Override
	protected Object parseValue(String text) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		Object value = d_format.parseObject(text, pos);
		// Text with anything left after a parse is refused: a number format reads "12abc" only up
		// to index 2 of 5; getErrorIndex is -1 when none was set, hence the clamp to 0.
		if (value == null || pos.getIndex() != text.length())
			throw new ParseException("Not a valid entry: " + text, Math.max(pos.getErrorIndex(), 0));
		return value;
	}

	@Override
	protected String formatValue(Object value) {
		return d_format.format(value);
	}
}
