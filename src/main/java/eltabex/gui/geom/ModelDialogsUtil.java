package eltabex.gui.geom;

import java.util.Collection;

import eltabex.PyroMod;

import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.util.PropertyUtil;

/**
 * Helpers that show a property of many objects in a widget and put it back.
 */
public class ModelDialogsUtil {
	private ModelDialogsUtil() {
	}

	/** Checks <code>cb</code> if the property is true for all the objects; mixed values show the third state. */
	public static <S> void loadBoolean(Collection<?> objs, guiMultiStateCheckBox cb, PropertyUtil.IProp<S, Boolean> prop) {
		Object val = PropertyUtil.getProperty(prop, objs);
		if (val instanceof Boolean)
			cb.setSelected((Boolean)val);
		else
			cb.setState(2);
	}

	/** Gives the objects the value of <code>cb</code>, unless it shows the third (mixed) state. */
	public static <S> void saveBoolean(PyroMod mod, Collection<?> objs, guiMultiStateCheckBox cb,
			PropertyUtil.IProp<S, Boolean> prop) {
		if (cb.getState() == 2)
			return;
		mod.pauseUpdates();
		try {
			PropertyUtil.setProperty(prop, cb.isSelected(), objs);
		} finally {
			mod.resumeUpdates();
		}
	}
}
