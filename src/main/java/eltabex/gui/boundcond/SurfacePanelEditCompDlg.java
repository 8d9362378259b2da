/*
 * Edits a two-column table of mass fraction and material name. The constructor offers the
 * manager's material names, sorted, as the choices for the name column and fills one row per
 * existing component. getError checks the rows, validateData shows its message and holds the
 * dialog open, and getSurfComponent turns the rows into components.
 */
package eltabex.gui.boundcond;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.SurfComposition.SurfLayer.SurfComponent;
import eltabex.util.Util;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.table.ResizableTableModel;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableEditor;
import thunderheadeng.gui.table.guiTableUtil;

/**
 * Edits the make-up of a layer of a layered surface: the materials in it and their mass
 * fractions, which must add up to one.
 */
public class SurfacePanelEditCompDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Allows for floating-point sums: fractions 0.3 and 0.7 that add to 0.9999999999999999 pass,
	 * while 0.5 and 0.4 (off by 0.1) fail.
	 */
	private static final double TOLERANCE = 1e-6;

	private final MaterialManager d_mats;
	private final guiTable d_table;

	/** @param comps the components of the layer, or null for none */
	public SurfacePanelEditCompDlg(Collection<SurfComponent> comps, MaterialManager mats) {
		super(Application.getApp().getActiveFrame(), Intl.intl("Edit Composition"), OK + CANCEL);
		setResizable(true);
		d_mats = mats;
		d_table = guiTableUtil.fixedColumnTable(new String[] { Intl.intl("Mass Fraction"), Intl.intl("Material") },
				new Class<?>[] { Double.class, String.class });
		List<String> names = new ArrayList<String>();
		for (Material m : Util.sort(mats))
			names.add(m.getName());
		d_table.setColumnOptions(1, names);
		if (comps != null) {
			ResizableTableModel model = (ResizableTableModel)d_table.getModel();
			// Rows appear in the iteration order of comps.
			for (SurfComponent c : comps)
				model.insertRow(model.getRowCount(), new Object[] { c.d_massFraction, c.d_material.getName() });
		}
		guiTableEditor editor = new guiTableEditor(d_table, 30);
		editor.setPreferredSize(new Dimension(320, 180));
		GridBagHelper gbh = new GridBagHelper(getDialogPane());
		gbh.addRow(editor, new double[] { 1, 1 });
	}

	/** @return the components entered */
	public Collection<SurfComponent> getSurfComponent() {
		List<SurfComponent> comps = new ArrayList<SurfComponent>();
		for (int row = 0; row < d_table.getRowCount(); row++) {
			Double frac = (Double)d_table.getValueAt(row, 0);
			Object name = d_table.getValueAt(row, 1);
			// A name for which the lookup yields null leaves its row out, as does a missing
			// fraction, so the result can have fewer entries than the table has rows.
			Material m = name == null ? null : d_mats.get(name.toString());
			if (frac != null && m != null)
				comps.add(new SurfComponent(frac, m));
		}
		return comps;
	}

	/** @return why the entries are not a make-up of a layer, or null if they are */
	public String getError() {
		double sum = 0;
		List<Object> seen = new ArrayList<Object>();
		for (int row = 0; row < d_table.getRowCount(); row++) {
			Double frac = (Double)d_table.getValueAt(row, 0);
			Object name = d_table.getValueAt(row, 1);
			if (frac == null || name == null)
				return String.format(Intl.intl("Row %d is not complete."), row + 1);
			// Zero and negative fractions are rejected before the duplicate check, so a row
			// failing both reports this message.
			if (frac <= 0)
				return Intl.intl("Each mass fraction must be greater than zero.");
			// Names are compared with equals, so two rows choosing the same material fail at the
			// second of them.
			if (seen.contains(name))
				return String.format(Intl.intl("%s is listed more than once."), name);
			seen.add(name);
			sum += frac;
		}
		// An empty table skips the sum check and returns null, so a layer with no components is
		// accepted.
		if (!seen.isEmpty() && Math.abs(sum - 1) > TOLERANCE)
			return Intl.intl("The mass fractions must add up to one.");
		return null;
	}

	@Override
	public boolean validateData(boolean showMessage, boolean focus) {
		// The base checks run first; if they fail, no message of this dialog is shown.
		if (!super.validateData(showMessage, focus))
			return false;
		String error = getError();
		if (error != null && showMessage)
			showMessageBox(error);
		return error == null;
	}
}
