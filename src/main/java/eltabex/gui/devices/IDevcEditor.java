package eltabex.gui.devices;

import java.awt.Component;

import eltabex.domain.devices.IDevice;
import eltabex.gui.geom.IGeomEditor;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.guiPanel;

/**
 * Edits the data of devices of one kind (what they measure and how), for a {@link DevicePnl}.
 *
 * @param <T> the kind of device
 */
public interface IDevcEditor<T extends IDevice> {
	/** What the editor is used for: making new devices or editing devices of the model. */
	enum Mode {
		CREATE, EDIT
	}

	/** The kind of device, as the user knows it. */
	String getDesc();

	/** The name of a new device of the kind. */
	String getDefName();

	/** @return a panel for the setpoint of the devices, or null if they have none */
	AlarmInfoPanel createAlarmPanel();

	/** @return an editor of the devices' geometry, or null if it is not edited here */
	IGeomEditor<? extends IGeom> createGeomEditor();

	/** Makes a device of the entered data. */
	T create();

	void load(T src);

	void save(T src);

	/**
	 * @param src the device being edited, or null when one is being made
	 * @param showMessage whether to tell the user what is wrong
	 * @param focus whether to bring the bad entry into view
	 */
	boolean validateData(Component parent, T src, boolean showMessage, boolean focus);

	guiPanel getDataPanel();
}
