package eltabex.gui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.variant.DefRampProfile;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.table.ResizableTableModel;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableEditor;
import thunderheadeng.gui.table.guiTableUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

/**
 * Edits the points of a ramp (an FDS RAMP): a table of the independent values, which must
 * increase from row to row, and the values of the function there, in the current unit system.
 */
public class RampFuncDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final IRampInput d_input;
	private final int d_valUnit;
	private final Unit<?> d_tUnit;
	private final Unit<?> d_fUnit;
	private final DoubleVR d_valRange;
	private final guiTable d_table;

	/**
	 * @param input what the independent value is
	 * @param valUnit unit type of the values (a kind code of {@link UnitSystem})
	 * @param valDesc what the values are, for the column head
	 * @param valRange the values allowed, null for any
	 */
	public RampFuncDlg(IRampInput input, int valUnit, String valDesc, DoubleVR valRange) {
		super(Application.getApp().getActiveFrame(), Intl.intl("Edit Ramp"), OK + CANCEL);
		setResizable(true);
		d_input = input;
		d_valUnit = valUnit;
		d_valRange = valRange;
		UnitSystem us = EltaBex.getApp().getUnitSystem();
		d_tUnit = us.getUnit(getInputUnit(input));
		d_fUnit = us.getUnit(valUnit);

		d_table = guiTableUtil.fixedColumnTable(new String[] {
				heading(input.toString(), d_tUnit), heading(valDesc, d_fUnit) },
				new Class<?>[] { Double.class, Double.class });
		guiTableEditor editor = new guiTableEditor(d_table, 30);
		editor.setPreferredSize(new Dimension(320, 240));

		GridBagHelper gbh = new GridBagHelper(getDialogPane());
		gbh.addRow(editor, new double[] { 1, 1 });
	}

	/** A dialog for a ramp of time against a fraction of the full value. */
	public static RampFuncDlg newTimeFracDlg(Ramp ramp) {
		RampFuncDlg dlg = new RampFuncDlg(RampInputs.TIME, UnitSystem.UNITLESS, Intl.intl("Fraction"), null);
		if (ramp != null)
			dlg.loadData(ramp);
		return dlg;
	}

	/** The unit type of an input's values. */
	private static int getInputUnit(IRampInput input) {
		if (input == RampInputs.TIME)
			return UnitSystem.TIME;
		if (input == RampInputs.HEAT)
			return UnitSystem.TEMPERATURE;
		if (input == RampInputs.XPOS)
			return UnitSystem.LENGTH;
		if (input == DefRampProfile.Input.PRESSURE)
			return UnitSystem.PRESSURE;
		if (input == DefRampProfile.Input.MASS)
			return UnitSystem.MASS;
		return UnitSystem.UNITLESS;
	}

	private static String heading(String desc, Unit<?> unit) {
		String symbol = unit.toString();
		return symbol.isEmpty() ? desc : desc + " (" + symbol + ")";
	}

	/** Shows the points of <code>ramp</code>. */
	public void loadData(Ramp ramp) {
		ResizableTableModel model = (ResizableTableModel)d_table.getModel();
		while (model.getRowCount() > 0)
			model.removeRow(0);
		for (Ramp.Entry e : ramp.getRecords())
			model.insertRow(model.getRowCount(), new Object[] { e.t.getValue(d_tUnit), e.f.getValue(d_fUnit) });
	}

	/** @return the ramp of the entered points; a ramp without points if there are none */
	public Ramp getRamp() {
		List<Ramp.Entry> entries = new ArrayList<Ramp.Entry>();
		for (int row = 0; row < d_table.getRowCount(); row++) {
			Double t = (Double)d_table.getValueAt(row, 0);
			Double f = (Double)d_table.getValueAt(row, 1);
			if (t != null && f != null)
				entries.add(new Ramp.Entry(new UnitDouble(t, d_tUnit), new UnitDouble(f, d_fUnit)));
		}
		return new Ramp(entries.isEmpty() ? Collections.<Ramp.Entry>emptyList() : entries, d_input, d_valUnit);
	}

	/** @return why the entered points do not make a ramp, or null if they do */
	public String getError() {
		Double last = null;
		for (int row = 0; row < d_table.getRowCount(); row++) {
			Double t = (Double)d_table.getValueAt(row, 0);
			Double f = (Double)d_table.getValueAt(row, 1);
			if (t == null || f == null)
				return String.format(Intl.intl("Row %d is not complete."), row + 1);
			if (last != null && t <= last)
				return String.format(Intl.intl("The %s values must increase from row to row."), d_input);
			if (d_valRange != null && !d_valRange.contains(f))
				return String.format(Intl.intl("Row %d: the value must be in %s."), row + 1, d_valRange);
			last = t;
		}
		return null;
	}

	@Override
	public boolean validateData(boolean showMessage, boolean focus) {
		if (!super.validateData(showMessage, focus))
			return false;
		String error = getError();
		if (error != null && showMessage)
			showInvalidEntryMessage(this, error);
		return error == null;
	}
}
