/*
 * Stand-in for the outside loader (pyroloader) that reads EltaBex model files and FDS files into a
 * host program through EltaBex's io.extloader.DataStore.
 */
package pyroloader;

import javax.swing.JFrame;

/** How the host wants a model read. */
public class PyroLoadOptions {
	private final String d_appName;
	private final String d_installDir;
	private final JFrame d_activeFrame;
	private final boolean d_cutHoles;
	private final boolean d_includeDisabled;

	/**
	 * @param installDir	where EltaBex is installed
	 * @param activeFrame	the host's window, or null
	 * @param cutHoles		whether holes are cut out of the obstructions they cross
	 * @param includeDisabled	whether objects that do not take part in the simulation are handed out too
	 */
	public PyroLoadOptions(String appName, String installDir, JFrame activeFrame, boolean cutHoles,
			boolean includeDisabled) {
		d_appName = appName;
		d_installDir = installDir;
		d_activeFrame = activeFrame;
		d_cutHoles = cutHoles;
		d_includeDisabled = includeDisabled;
	}

	public String getAppName() {
		return d_appName;
	}

	public String getInstallDir() {
		return d_installDir;
	}

	public JFrame getActiveFrame() {
		return d_activeFrame;
	}

	public boolean cutHoles() {
		return d_cutHoles;
	}

	public boolean includeDisabled() {
		return d_includeDisabled;
	}
}
