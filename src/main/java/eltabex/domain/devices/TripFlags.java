package eltabex.domain.devices;

/**
 * The bits of a device's trip flags: {@link #LATCH} (FDS LATCH, the device stays in its
 * tripped state) and {@link #INITIALLY_ON} (FDS INITIAL_STATE, the device starts tripped and
 * turns off at its setpoint).
 */
public class TripFlags
{
	public static final int LATCH = 1;
	public static final int INITIALLY_ON = 2;

	private TripFlags()
	{
	}

	public static boolean latch(int flags)
	{
		return (flags & LATCH) != 0;
	}

	public static boolean initiallyOn(int flags)
	{
		return (flags & INITIALLY_ON) != 0;
	}
}
