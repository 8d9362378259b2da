package eltabex.domain.devices.detectors;

import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.units.UnitDouble;

/**
 * A timer: changes its state when the simulation time reaches its setpoint.
 */
public class Timer extends ADetector
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_setpoint;

	/**
	 * @param initiallyOn whether the timer starts on and turns off at the setpoint
	 */
	public Timer(String name, UnitDouble setpoint, boolean initiallyOn)
	{
		super(name, EmptyGeom.INSTANCE);
		d_setpoint = setpoint;
		setTripFlags(initiallyOn ? TripFlags.INITIALLY_ON : 0);
	}

	/** The setpoint time and the trip flags. */
	public AlarmInfo getAlarmInfo()
	{
		return new AlarmInfo(d_setpoint, getTripFlags());
	}
}
