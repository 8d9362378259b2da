package eltabex.domain.devices.sprayers;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.devices.IDeviceModel;

import thunderheadeng.units.UnitDouble;

/**
 * A dry pipe shared by sprinklers: once the first of them activates, water reaches them
 * after the delay that the pipe takes to fill.
 */
public class DryPipe extends NamedPyroObject implements IDeviceModel
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_delay;

	public DryPipe(String name, UnitDouble delay)
	{
		super(name);
		d_delay = delay;
	}

	public UnitDouble getDelay()
	{
		return d_delay;
	}
}
