package eltabex.domain.devices;

import eltabex.domain.geom.FreePointLoc;

/**
 * A device that stands free in space; its geometry is a {@link FreePointGeom}.
 */
public interface IFreePointDevice extends IDevice
{
	public FreePointLoc getLocation();
}
