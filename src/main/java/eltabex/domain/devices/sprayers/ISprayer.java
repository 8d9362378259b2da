package eltabex.domain.devices.sprayers;

import eltabex.domain.devices.IDevice;

/**
 * A device that sprays particles as its spray model says.
 */
public interface ISprayer extends IDevice
{
	public SprayModel getSprayModel();
}
