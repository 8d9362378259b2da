package eltabex.domain.devices.simctrl;

import eltabex.domain.devices.ADevice;
import eltabex.domain.signals.OneLogicInPin;

import thunderheadeng.geometry.objs.EmptyGeom;

/**
 * Base of the simulation control devices: an on/off input, and no place in the model.
 */
public abstract class ASimCtrlDevice extends ADevice implements ISimCtrlDevice
{
	static final long serialVersionUID = 1L;

	private OneLogicInPin d_inPin;

	protected ASimCtrlDevice(String name)
	{
		super(name, EmptyGeom.INSTANCE);
		d_inPin = new OneLogicInPin(this);
	}

	@Override
	public OneLogicInPin getInputPin()
	{
		return d_inPin;
	}

	/**
	 * The copy's input is driven by the same outputs as this one's.
	 */
	@Override
	public Object clone()
	{
		ASimCtrlDevice copy = (ASimCtrlDevice) super.clone();
		copy.d_inPin = (OneLogicInPin) d_inPin.clone(copy);
		return copy;
	}
}
