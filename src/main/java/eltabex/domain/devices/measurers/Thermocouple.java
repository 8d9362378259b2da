/*
 * Describes a thermocouple measurer at a free point in the gas: its quantity is always the
 * thermocouple one, and the bead's diameter, emissivity, density and specific heat are fixed at
 * construction and only read back.
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/**
 * A thermocouple: measures the temperature of a bead heated by the gas and by radiation.
 */
public class Thermocouple extends GasPointMeasurer
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_beadDiameter;
	/**
	 * A bare number, unlike the other bead properties, which carry units.
	 */
	private final double d_emissivity;
	private final UnitDouble d_beadDensity;
	private final UnitDouble d_beadSpecHeat;

	public Thermocouple(String name, UnitDouble beadDiameter, double emissivity,
		UnitDouble beadDensity, UnitDouble beadSpecHeat, FreePointLoc loc)
	{
		super(name, Quantity.THERMOCOUPLE.create(), loc);
		d_beadDiameter = beadDiameter;
		d_emissivity = emissivity;
		d_beadDensity = beadDensity;
		d_beadSpecHeat = beadSpecHeat;
	}

	public UnitDouble getBeadDiameter()
	{
		return d_beadDiameter;
	}

	public double getEmissivity()
	{
		return d_emissivity;
	}

	public UnitDouble getBeadDensity()
	{
		return d_beadDensity;
	}

	public UnitDouble getBeadSpecHeat()
	{
		return d_beadSpecHeat;
	}
}
