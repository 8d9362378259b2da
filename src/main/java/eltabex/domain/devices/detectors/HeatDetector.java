package eltabex.domain.devices.detectors;

import eltabex.domain.geom.FreePointLoc;

/**
 * A heat detector: trips when its link, heated by the gas, reaches the activation
 * temperature of its model.
 */
public class HeatDetector extends ALinkDetector<HeatLinkModel>
{
	static final long serialVersionUID = 1L;

	public HeatDetector(String name, HeatLinkModel model, FreePointLoc loc)
	{
		super(name, HeatLinkModel.class, model, loc);
	}
}
