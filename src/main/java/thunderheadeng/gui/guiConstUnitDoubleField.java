package thunderheadeng.gui;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.DoubleVR;

/**
 * A quantity field whose text is the bare number in its fixed unit; the unit is shown by a
 * label beside it.
 */
public class guiConstUnitDoubleField extends guiUnitDoubleField {
	public guiConstUnitDoubleField(Unit<?> unit) {
		super(unit);
	}

	public guiConstUnitDoubleField(Unit<?> unit, DoubleVR range) {
		super(unit, range);
	}

	public guiConstUnitDoubleField(Unit<?> unit, UnitDoubleVR range) {
		super(unit, range);
	}

	public guiConstUnitDoubleField(Unit<?> unit, UnitDouble value) {
		super(unit);
		setValue(value);
	}

	@Override
	protected boolean showsSymbol() {
		return false;
	}
}
