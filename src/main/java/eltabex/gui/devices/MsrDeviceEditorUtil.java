package eltabex.gui.devices;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.devices.measurers.AMeasurer;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;

import thunderheadeng.gui.guiDialog;

/**
 * Checks shared by the editors of measuring devices.
 */
public class MsrDeviceEditorUtil {
	private MsrDeviceEditorUtil() {
	}

	/** @return why <code>q</code> cannot be what <code>src</code> (null for a new device) measures, or null if it can */
	public static String getError(AMeasurer src, IQuantity q) {
		if (q == null)
			return Intl.intl("Choose a quantity to measure.");
		if (q.get().requiredTypes.length > 0 && !(q instanceof ObjectQuantity && ((ObjectQuantity)q).getObject() != null))
			return String.format(Intl.intl("%s needs the object it is of, such as a species."), q.getDescription());
		if (src != null && src.getQuantity().get().quantityType != q.get().quantityType)
			return String.format(Intl.intl("%s cannot measure %s."), src.getName(), q.getDescription());
		return null;
	}

	/**
	 * @param showMessage whether to tell the user what is wrong
	 * @param focus unused here: the quantity is chosen, not typed
	 */
	public static boolean validateData(Component parent, AMeasurer src, IQuantity q, boolean showMessage, boolean focus) {
		String error = getError(src, q);
		if (error != null && showMessage)
			guiDialog.showInvalidEntryMessage(parent, error);
		return error == null;
	}
}
