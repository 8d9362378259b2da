package eltabex.domain.devices.sprayers;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.OneLogicInPin;

/**
 * A nozzle: sprays while its input is on (from the start, if nothing drives it).
 */
public class Nozzle extends ASprayer implements ISignalSink
{
	static final long serialVersionUID = 1L;

	private OneLogicInPin d_inPin;

	public Nozzle(String name, SprayModel sprayModel, FreePointLoc loc)
	{
		super(name, sprayModel, loc);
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
		Nozzle copy = (Nozzle) super.clone();
		copy.d_inPin = (OneLogicInPin) d_inPin.clone(copy);
		return copy;
	}
}
