package thunderheadeng.gui;

import java.text.ParseException;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.Global;
import thunderheadeng.util.ValueRange;

/**
 * A field holding a quantity with a unit, as a {@link UnitDouble}. The field works in one
 * unit: it shows a value converted into that unit, followed by the unit's symbol, and reads
 * a typed number (with or without the symbol) as a value in that unit.
 */
public class guiUnitDoubleField extends guiValueField {
	private final Unit<?> d_unit;
	private ValueRange d_range;

	public guiUnitDoubleField(Unit<?> unit) {
		d_unit = unit;
		updateValidity();
	}

	/** @param range the accepted values, in <code>unit</code> */
	public guiUnitDoubleField(Unit<?> unit, DoubleVR range) {
		this(unit);
		setValueRange(range);
	}

	public guiUnitDoubleField(Unit<?> unit, UnitDoubleVR range) {
		this(unit);
		setValueRange(range);
	}

	/** A field in the unit of <code>value</code>, showing it. */
	public guiUnitDoubleField(UnitDouble value) {
		this(value.getUnit());
		setValue(value);
	}

	public guiUnitDoubleField(UnitDouble value, UnitDoubleVR range) {
		this(value.getUnit(), range);
		setValue(value);
	}

	public guiUnitDoubleField(double value, Unit<?> unit) {
		this(unit);
		setValue(new UnitDouble(value, unit));
	}

	public guiUnitDoubleField(double value, DoubleVR range, Unit<?> unit) {
		this(unit, range);
		setValue(new UnitDouble(value, unit));
	}

	@Override
	public UnitDouble getValue() {
		return (UnitDouble) super.getValue();
	}

	/** @return the unit the field shows and reads values in */
	public Unit<?> getUnit() {
		return d_unit;
	}

	/** @param range the accepted values, in the field's unit */
	public void setValueRange(ValueRange range) {
		d_range = range;
		updateValidity();
	}

	public void setValueRange(UnitDoubleVR range) {
		setValueRange(range == null ? null : range.getDoubleRange(d_unit));
	}

	/** @return whether the text shows the unit's symbol after the number */
	protected boolean showsSymbol() {
		return true;
	}

	@Override
	protected Object parseValue(String text) throws ParseException {
		String num = text.trim();
		String symbol = d_unit.toString();
		if (!symbol.isEmpty() && num.endsWith(symbol))
			num = num.substring(0, num.length() - symbol.length()).trim();
		return new UnitDouble(Global.parseDouble(num), d_unit);
	}

	@Override
	protected String formatValue(Object value) {
		double v = ((UnitDouble) value).getValue(d_unit);
		if (showsSymbol())
			return Global.format(new UnitDouble(v, d_unit));
		return Global.format(v);
	}

	@Override
	protected String checkRange(Object value) {
		return guiDoubleField.checkRange(d_range, ((UnitDouble) value).getValue(d_unit));
	}
}
