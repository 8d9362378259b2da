/*
 * Holds a model's devices in a composite typed to IDevice, under the localized title "Devices".
 */
package eltabex.domain.devices;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
 * The devices of a model.
 */
public class DeviceManager extends Composite<IDevice>
{
	static final long serialVersionUID = 1L;

	public DeviceManager()
	{
		super(Intl.intl("Devices"), IDevice.class);
	}
}
