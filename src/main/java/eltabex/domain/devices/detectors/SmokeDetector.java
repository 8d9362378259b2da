package eltabex.domain.devices.detectors;

import eltabex.domain.geom.FreePointLoc;

/**
 * A smoke detector: trips when the obscuration inside its chamber reaches the
 * activation obscuration of its model.
 */
public class SmokeDetector extends ALinkDetector<SmokeLinkModel>
{
	static final long serialVersionUID = 1L;

	public SmokeDetector(String name, SmokeLinkModel model, FreePointLoc loc)
	{
		super(name, SmokeLinkModel.class, model, loc);
	}
}
