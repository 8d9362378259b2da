package thunderheadeng.gui;

import org.jscience.physics.units.NonSI;

import thunderheadeng.units.UnitDouble;

/** Settings of the automatic backup of the open model. */
public class ModelBackup {
	/** Time between automatic saves, unless the user sets another. */
	public static final UnitDouble DEF_AUTOSAVE_PERIOD = new UnitDouble(10, NonSI.MINUTE);

	private ModelBackup() {
	}
}
