package eltabex.domain.devices.measurers;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/**
 * Measures the pressure coefficient on a surface, relative to a characteristic velocity.
 */
public class PressureCoeffMeasurer extends SolidPointMeasurer
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_charVel;

	public PressureCoeffMeasurer(String name, UnitDouble charVel, AttachedPointLoc loc)
	{
		super(name, Quantity.PRESSURE_COEFFICIENT.create(), loc);
		d_charVel = charVel;
	}

	public UnitDouble getCharacteristicVel()
	{
		return d_charVel;
	}
}
