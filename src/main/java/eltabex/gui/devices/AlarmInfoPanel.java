package eltabex.gui.devices;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDoubleField;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;

/**
 * The setpoint of a measuring device, at which its on/off output trips, in the units of the
 * quantity measured, with the trip options.
 */
public class AlarmInfoPanel extends guiPanel {
	private static final long serialVersionUID = 1L;

	private final guiCheckBox d_setpointCB;
	private final guiDoubleField d_setpoint;
	private final guiLabel d_unitLbl;
	private final guiCheckBox d_latchCB;
	private final guiCheckBox d_initOnCB;
	private Unit<?> d_unit = Unit.ONE;

	/** @param msr the quantity measured, whose units the setpoint is in; may be null */
	public AlarmInfoPanel(IQuantity msr) {
		d_setpointCB = new guiCheckBox(Intl.intl("Setpoint:"));
		d_setpoint = new guiDoubleField(0.0);
		d_unitLbl = new guiLabel();
		d_latchCB = new guiCheckBox(Intl.intl("Latch"), true);
		d_initOnCB = new guiCheckBox(Intl.intl("Initially On"));
		LinkStatus.link(d_setpointCB, d_setpoint, d_unitLbl, d_latchCB, d_initOnCB);
		GridBagHelper gbh = new GridBagHelper(this);
		gbh.addRow(d_setpointCB, d_setpoint, d_unitLbl);
		gbh.addIdentRow(d_latchCB, d_initOnCB);
		gbh.finalizeRows();
		setCurrentMsr(msr);
	}

	/** Shows the setpoint in the units of <code>msr</code>, keeping the number. */
	public void setCurrentMsr(IQuantity msr) {
		d_unit = msr == null ? Unit.ONE : EltaBex.getApp().getUnitSystem().getUnit(msr.get().unitType);
		d_unitLbl.setText(d_unit.toString());
	}

	/** Shows <code>alarm</code>; null for a device without a setpoint. */
	public void load(AlarmInfo alarm) {
		d_setpointCB.setSelected(alarm != null);
		if (alarm != null) {
			d_setpoint.setValue(alarm.setpoint.getValue(d_unit));
			d_latchCB.setSelected(TripFlags.latch(alarm.tripFlags));
			d_initOnCB.setSelected(TripFlags.initiallyOn(alarm.tripFlags));
		}
	}

	/** @return the setpoint entered, or null for none */
	public AlarmInfo save() {
		if (!d_setpointCB.isSelected() || d_setpoint.getValue() == null)
			return null;
		int flags = (d_latchCB.isSelected() ? TripFlags.LATCH : 0) | (d_initOnCB.isSelected() ? TripFlags.INITIALLY_ON : 0);
		return new AlarmInfo(new UnitDouble((Double)d_setpoint.getValue(), d_unit), flags);
	}
}
