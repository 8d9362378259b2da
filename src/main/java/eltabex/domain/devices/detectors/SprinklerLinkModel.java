package eltabex.domain.devices.detectors;

import thunderheadeng.units.UnitDouble;

/**
 * The heat link of a sprinkler, which also loses heat to its pipe (the C-factor).
 */
public class SprinklerLinkModel extends HeatLinkModel
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_cFactor;

	public SprinklerLinkModel(String name, UnitDouble rti, UnitDouble initialTemp,
		UnitDouble activationTemp, UnitDouble cFactor)
	{
		super(name, rti, initialTemp, activationTemp);
		d_cFactor = cFactor;
	}

	public UnitDouble getCFactor()
	{
		return d_cFactor;
	}
}
