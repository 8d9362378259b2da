package eltabex.domain.devices.detectors;

import eltabex.domain.geom.FreePointLoc;

/**
 * The link of a sprinkler, as a detector of its own: trips when it reaches the
 * activation temperature of its model.
 */
public class SprinklerLink extends ALinkDetector<SprinklerLinkModel>
{
	static final long serialVersionUID = 1L;

	public SprinklerLink(String name, SprinklerLinkModel model, FreePointLoc loc)
	{
		super(name, SprinklerLinkModel.class, model, loc);
	}
}
