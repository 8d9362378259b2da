package eltabex.domain.devices.measurers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.dependencies.SkipDep;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.OutPin;

/**
 * One measured output of a device (one FDS DEVC record): the measured value and, when a
 * setpoint is given, the on/off state that trips at it.
 */
public class MeasureOutInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * The measured value output, in the units of the unit kind of the measured quantity.
	 */
	private static class ValuePin implements IDoubleOutPin, Serializable
	{
		static final long serialVersionUID = 1L;

		/** The owner; a back pointer, not a dependency. */
		@SkipDep private final ISignalSource d_source;
		private final String d_name;
		private int d_unitType;

		ValuePin(ISignalSource source, String name, int unitType)
		{
			d_source = source;
			d_name = name;
			d_unitType = unitType;
		}

		@Override
		public ISignalSource getAttachedSource()
		{
			return d_source;
		}

		@Override
		public String getName()
		{
			return d_name;
		}

		@Override
		public int getUnitType()
		{
			return d_unitType;
		}
	}

	private final ValuePin d_pin;
	private final OutPin d_alarmPin;
	private AlarmInfo d_alarm;

	/**
	 * @param owner the measuring device
	 * @param name the name of the value output
	 * @param unitType the unit kind of the value
	 */
	public MeasureOutInfo(ISignalSource owner, String name, int unitType)
	{
		d_pin = new ValuePin(owner, name, unitType);
		d_alarmPin = new OutPin(owner,
			String.format(Intl.intl("%s Setpoint"), name));
	}

	/**
	 * A copy for the copy of its device, with pins of its own.
	 */
	public MeasureOutInfo copy(ISignalSource owner)
	{
		MeasureOutInfo info = new MeasureOutInfo(owner, d_pin.getName(), d_pin.getUnitType());
		info.d_alarm = d_alarm;
		return info;
	}

	/** The measured value. */
	public IDoubleOutPin getPin()
	{
		return d_pin;
	}

	/**
	 * The outputs: the value, then the state if a setpoint is set.
	 */
	public List<IOutPin> getPins()
	{
		List<IOutPin> pins = new ArrayList<IOutPin>(2);
		pins.add(d_pin);
		if (d_alarm != null)
			pins.add(d_alarmPin);
		return pins;
	}

	/** The setpoint, or null if the device only measures. */
	public AlarmInfo getAlarmInfo()
	{
		return d_alarm;
	}

	public void setAlarmInfo(AlarmInfo alarm)
	{
		d_alarm = alarm;
	}

	/** Changes the unit kind of the value, when the device measures another quantity. */
	void setUnitType(int unitType)
	{
		d_pin.d_unitType = unitType;
	}
}
