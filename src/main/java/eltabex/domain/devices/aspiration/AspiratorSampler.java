package eltabex.domain.devices.aspiration;

import eltabex.domain.ExSpecList;
import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.devices.measurers.AMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;

/**
 * A sampling point of an aspiration detector: measures the soot density where the air is
 * drawn in.
 */
public class AspiratorSampler extends AMeasurer implements IFreePointDevice
{
	static final long serialVersionUID = 1L;

	public AspiratorSampler(String name, FreePointLoc loc)
	{
		super(name, Quantity.SPEC_DENSITY.create(ExSpecList.getPredefinedSpecies("SOOT")),
			new FreePointGeom(loc, POINT_SHAPE));
	}

	@Override
	public FreePointLoc getLocation()
	{
		return ((FreePointGeom) getGeom()).loc;
	}
}
