package eltabex.domain.devices.measurers;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/**
 * Measures the heat flux into a gauge held at a temperature (the ambient one if none).
 */
public class GaugeHeatFluxMeasurer extends SolidPointMeasurer
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_gaugeTemp;

	public GaugeHeatFluxMeasurer(String name, UnitDouble gaugeTemp, AttachedPointLoc loc)
	{
		super(name, Quantity.GAUGE_HEAT_FLUX.create(), loc);
		d_gaugeTemp = gaugeTemp;
	}

	/** The gauge temperature, or null for the ambient one. */
	public UnitDouble getGaugeTemperature()
	{
		return d_gaugeTemp;
	}
}
