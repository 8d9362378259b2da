package eltabex.gui.devices;

import java.util.Arrays;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;

/**
 * Makes the editors of the kinds of devices that have one.
 */
public class DevcEditorFactory {
	private DevcEditorFactory() {
	}

	/** The kinds of devices that have an editor. */
	public static Collection<Class<? extends IDevice>> getAllDevcTypes() {
		return Arrays.<Class<? extends IDevice>>asList(FlowMeasurer.class, GasPointMeasurer.class);
	}

	/**
	 * @param mode whether the editor makes new devices (it then starts with the usual choices)
	 *   or edits devices of the model
	 * @param flags the {@link DevicePnl} flags of the panel the editor goes into: a kind whose
	 *   geometry cannot be edited gets no editor for a panel that shows the geometry
	 * @return the editor of devices of <code>type</code>, or null if the kind has none
	 */
	public static IDevcEditor<?> create(PyroMod mod, Class<? extends IDevice> type, IDevcEditor.Mode mode, int flags) {
		IDevcEditor<?> editor = null;
		if (type == FlowMeasurer.class)
			editor = new FlowMeasurerEditor(mod);
		else if (type == GasPointMeasurer.class)
			editor = new GasPointMeasurerEditor(mode);
		if (editor != null && (flags & DevicePnl.SHOW_GEOM) != 0 && editor.createGeomEditor() == null)
			return null;
		return editor;
	}
}
