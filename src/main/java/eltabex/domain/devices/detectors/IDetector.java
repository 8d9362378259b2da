package eltabex.domain.devices.detectors;

import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.signals.ISignalSource;

/**
 * A device whose output is an on/off state: it trips when its activation condition is met.
 */
public interface IDetector extends IDevice, ISignalSource
{
	/** The {@link TripFlags} of the device. */
	public int getTripFlags();

	public void setTripFlags(int flags);
}
