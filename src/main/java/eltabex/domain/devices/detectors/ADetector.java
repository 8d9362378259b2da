/*
 * Gives each detector one on/off output pin, named by the localized "State", and an int of trip
 * flags. On a clone, copyPins makes a new pin so the copy owns its own output.
 */
package eltabex.domain.devices.detectors;

import java.util.Collections;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.OutPin;

import thunderheadeng.geometry.objs.IGeom;

/**
 * Base of the detectors: one on/off output, and the trip flags.
 */
public abstract class ADetector extends ASourceDevice implements IDetector
{
	static final long serialVersionUID = 1L;

	private OutPin d_pin;
	private int d_tripFlags;

	protected ADetector(String name, IGeom geom)
	{
		super(name, geom);
		d_pin = new OutPin(this, Intl.intl("State"));
	}

	@Override
	public List<IOutPin> getOutputPins()
	{
		return Collections.<IOutPin>singletonList(d_pin);
	}

	@Override
	public int getTripFlags()
	{
		return d_tripFlags;
	}

	@Override
	public void setTripFlags(int flags)
	{
		// The same flags return early without a change event.
		if (flags == d_tripFlags)
			return;
		d_tripFlags = flags;
		changedEvt();
	}

	@Override
	protected void copyPins()
	{
		// Runs on a fresh copy: the new pin is bound to the copy and keeps the old pin's name.
		d_pin = new OutPin(this, d_pin.getName());
	}
}
