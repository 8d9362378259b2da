package eltabex.gui.devices;

import eltabex.domain.devices.IDevice;
import eltabex.gui.geom.IGeomEditor;

import thunderheadeng.geometry.objs.IGeom;

/**
 * Base of device editors: devices have no setpoint and no geometry editor unless a subclass
 * says otherwise.
 */
public abstract class ADevcEditor<T extends IDevice> implements IDevcEditor<T> {
	protected ADevcEditor() {
	}

	public AlarmInfoPanel createAlarmPanel() {
		return null;
	}

	public IGeomEditor<? extends IGeom> createGeomEditor() {
		return null;
	}
}
