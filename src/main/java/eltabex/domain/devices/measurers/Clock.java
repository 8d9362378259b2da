package eltabex.domain.devices.measurers;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;

/**
 * The simulation time, as a device: there is one clock, shared by every model, that controls
 * and timed devices take as input.
 */
public class Clock extends GasPointMeasurer
{
	static final long serialVersionUID = 1L;

	public static final Clock INSTANCE = new Clock();

	private Clock()
	{
		super(Intl.intl("Time"), Quantity.TIME.create(), new FreePointLoc());
	}

	public static boolean isClock(IPyroObject obj)
	{
		return obj instanceof Clock;
	}

	/** There is only one clock. */
	@Override
	public Object clone()
	{
		return this;
	}

	private Object readResolve()
	{
		return INSTANCE;
	}
}
