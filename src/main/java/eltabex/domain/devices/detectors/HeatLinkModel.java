package eltabex.domain.devices.detectors;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.devices.IDeviceModel;

import thunderheadeng.units.UnitDouble;

/**
 * How a heat detector's link heats up and trips: its response time index and its
 * activation temperature.
 */
public class HeatLinkModel extends NamedPyroObject implements IDeviceModel
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_rti;
	private final UnitDouble d_initialTemp;
	private final UnitDouble d_activationTemp;

	/**
	 * @param initialTemp the temperature of the link at the start, or null for the ambient one
	 */
	public HeatLinkModel(String name, UnitDouble rti, UnitDouble initialTemp,
		UnitDouble activationTemp)
	{
		super(name);
		d_rti = rti;
		d_initialTemp = initialTemp;
		d_activationTemp = activationTemp;
	}

	public UnitDouble getRti()
	{
		return d_rti;
	}

	/** The temperature of the link at the start, or null for the ambient one. */
	public UnitDouble getInitialTemp()
	{
		return d_initialTemp;
	}

	public UnitDouble getActivationTemp()
	{
		return d_activationTemp;
	}
}
