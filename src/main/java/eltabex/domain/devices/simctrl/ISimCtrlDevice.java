package eltabex.domain.devices.simctrl;

import eltabex.domain.devices.IDevice;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSink;

/**
 * A device that acts on the simulation itself when its input turns on.
 */
public interface ISimCtrlDevice extends IDevice, ISignalSink
{
	@Override
	public IInPin getInputPin();
}
