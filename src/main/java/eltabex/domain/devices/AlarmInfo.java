package eltabex.domain.devices;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/**
 * The setpoint at which a measuring device changes its state, and how (see {@link TripFlags}).
 */
public class AlarmInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	public final UnitDouble setpoint;
	public final int tripFlags;

	public AlarmInfo(UnitDouble setpoint, int tripFlags)
	{
		this.setpoint = setpoint;
		this.tripFlags = tripFlags;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AlarmInfo))
			return false;
		AlarmInfo a = (AlarmInfo) obj;
		return Objects.equals(setpoint, a.setpoint) && tripFlags == a.tripFlags;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(setpoint) * 31 + tripFlags;
	}
}
