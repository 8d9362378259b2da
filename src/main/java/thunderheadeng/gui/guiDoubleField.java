package thunderheadeng.gui;

import java.text.ParseException;

import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.Global;
import thunderheadeng.util.ValueRange;

/** A field holding a number, as a {@link Double}, optionally limited to a range. */
public class guiDoubleField extends guiValueField {
	private ValueRange d_range;

	public guiDoubleField() {
		this(null);
	}

	public guiDoubleField(double value) {
		this(value, null);
	}

	public guiDoubleField(DoubleVR range) {
		d_range = range;
		updateValidity();
	}

	public guiDoubleField(double value, DoubleVR range) {
		this(range);
		setValue(value);
	}

	public void setValueRange(ValueRange range) {
		d_range = range;
		updateValidity();
	}

	@Override
	protected Object parseValue(String text) throws ParseException {
		return Global.parseDouble(text);
	}

	@Override
	protected String formatValue(Object value) {
		return Global.format(((Number) value).doubleValue());
	}

	@Override
	protected String checkRange(Object value) {
		return checkRange(d_range, ((Double) value).doubleValue());
	}

	/** @return the message for a value outside <code>range</code>, or null if it is inside */
	static String checkRange(ValueRange range, double value) {
		if (range == null || range.contains(value))
			return null;
		return "The value must be in the range " + range + ".";
	}
}
