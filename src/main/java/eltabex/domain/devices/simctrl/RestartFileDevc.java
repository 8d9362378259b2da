package eltabex.domain.devices.simctrl;

/**
 * Writes a restart file when its input turns on.
 */
public class RestartFileDevc extends ASimCtrlDevice
{
	static final long serialVersionUID = 1L;

	public RestartFileDevc(String name)
	{
		super(name);
	}
}
