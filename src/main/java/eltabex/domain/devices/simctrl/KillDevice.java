package eltabex.domain.devices.simctrl;

/**
 * Ends the simulation when its input turns on.
 */
public class KillDevice extends ASimCtrlDevice
{
	static final long serialVersionUID = 1L;

	public KillDevice(String name)
	{
		super(name);
	}
}
