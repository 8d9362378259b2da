package eltabex.domain.devices;

import thunderheadeng.units.UnitLineSeg3D;

/**
 * A device that measures along a line between two points (FDS XB of a line).
 */
public interface IBeamDevice extends IDevice
{
	public UnitLineSeg3D getBeam();
}
