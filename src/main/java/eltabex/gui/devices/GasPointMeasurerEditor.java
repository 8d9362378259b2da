/*
 * Edits devices that measure a gas quantity at a point, through one quantity box that offers only
 * gas quantities and lists an object quantity once for each species or material of the model. The
 * setpoint panel it makes listens to that box, so its units follow the chosen quantity. Making,
 * loading and saving a device only read or write that quantity, and checking the entry is left to
 * the shared rules for measuring devices.
 */
package eltabex.gui.devices;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;
import eltabex.gui.comboboxes.QuantityComboBox;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiPanel;

/**
 * Edits devices that measure a quantity of the gas at a point.
 */
public class GasPointMeasurerEditor extends ADevcEditor<GasPointMeasurer> {
	private final guiPanel d_dataPanel;
	private final QuantityComboBox d_quantityCB;

	/** @param mode in CREATE mode the temperature is chosen to begin with */
	public GasPointMeasurerEditor(IDevcEditor.Mode mode) {
		d_quantityCB = new QuantityComboBox(0, new QuantityType[] { QuantityType.GAS });
		d_quantityCB.setObjectMsrsExpanded(true);
		// In EDIT mode the box starts with no choice, so it shows nothing until a device is
		// loaded.
		d_quantityCB.setSelectedItem(mode == IDevcEditor.Mode.CREATE ? Quantity.TEMPERATURE : null);
		d_dataPanel = new guiPanel();
		GridBagHelper gbh = new GridBagHelper(d_dataPanel);
		gbh.addRow(Intl.intl("Quantity:"), d_quantityCB);
		gbh.finalizeRows();
	}

	public String getDesc() {
		return Intl.intl("Gas-phase Device");
	}

	public String getDefName() {
		return Intl.intl("GAS");
	}

	@Override
	public AlarmInfoPanel createAlarmPanel() {
		final AlarmInfoPanel pnl = new AlarmInfoPanel(d_quantityCB.getSelectedItem());
		// Only the setpoint's unit changes, not the number: a setpoint of 20 stays 20, now read in
		// the new quantity's units.
		d_quantityCB.addItemListener(e -> pnl.setCurrentMsr(d_quantityCB.getSelectedItem()));
		return pnl;
	}

	public GasPointMeasurer create() {
		return new GasPointMeasurer(getDefName(), d_quantityCB.getSelectedItem(), new FreePointLoc());
	}

	public void load(GasPointMeasurer src) {
		d_quantityCB.setSelectedItem(src.getQuantity());
	}

	public void save(GasPointMeasurer src) {
		IQuantity q = d_quantityCB.getSelectedItem();
		// With no choice the device is left as it is, and an equal quantity is not set again.
		if (q != null && !q.equals(src.getQuantity()))
			src.setQuantity(q);
	}

	public boolean validateData(Component parent, GasPointMeasurer src, boolean showMessage, boolean focus) {
		return MsrDeviceEditorUtil.validateData(parent, src, d_quantityCB.getSelectedItem(), showMessage, focus);
	}

	public guiPanel getDataPanel() {
		return d_dataPanel;
	}
}
