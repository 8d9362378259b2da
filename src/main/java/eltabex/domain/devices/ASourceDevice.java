package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSource;

import thunderheadeng.geometry.objs.IGeom;

/**
 * Base of the devices whose outputs (their state, or the value they measure) can drive
 * controls and other devices.  The output pins belong to the device: a copy of a device has
 * pins of its own, made by {@link #copyPins()}.
 */
public abstract class ASourceDevice extends ADevice implements ISignalSource
{
	static final long serialVersionUID = 1L;

	protected ASourceDevice(String name, IGeom geom)
	{
		super(name, geom);
	}

	/**
	 * Gives the copy its own output pins.
	 */
	@Override
	public Object clone()
	{
		ASourceDevice copy = (ASourceDevice) super.clone();
		copy.copyPins();
		return copy;
	}

	/**
	 * Replaces, in a new copy of a device, the output pins it shares with the original by pins
	 * of its own (same names and values).
	 */
	protected abstract void copyPins();
}
