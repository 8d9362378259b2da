package eltabex.domain.devices.measurers;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/**
 * Measures the temperature inside a wall, at a depth below its surface.
 */
public class InnerTempMeasurer extends SolidPointMeasurer
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_depth;

	public InnerTempMeasurer(String name, UnitDouble depth, AttachedPointLoc loc)
	{
		super(name, Quantity.INSIDE_WALL_TEMPERATURE.create(), loc);
		d_depth = depth;
	}

	public UnitDouble getDepth()
	{
		return d_depth;
	}
}
