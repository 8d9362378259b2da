package eltabex.domain.devices.detectors;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
 * The heat detector models of a model.
 */
public class HeatLinkModelMgr extends Composite<HeatLinkModel>
{
	static final long serialVersionUID = 1L;

	public HeatLinkModelMgr()
	{
		super(Intl.intl("Heat Detector Models"), HeatLinkModel.class);
	}
}
