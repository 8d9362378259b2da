package eltabex.domain.devices;

import eltabex.domain.geom.AttachedPointLoc;

/**
 * A device that sits on a solid face; its geometry is an {@link AttachedPointGeom}.
 */
public interface IAttachedPointDevice extends IDevice
{
	public AttachedPointLoc getAttachedLocation();
}
