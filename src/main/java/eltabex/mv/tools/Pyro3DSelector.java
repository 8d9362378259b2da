package eltabex.mv.tools;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.gui.MouseSelectionLogic;

import thunderheadeng.scene3d.navtools.SelectionFunc;

/**
 * Selects the model objects picked in the view, as clicks in the navigation tree do.
 */
public class Pyro3DSelector implements SelectionFunc.ISelector {
	private final MouseSelectionLogic d_logic;

	public Pyro3DSelector(MouseSelectionLogic logic) {
		d_logic = logic;
	}

	@Override
	public void selectSingle(MouseEvent e, List<Object> objs) {
		d_logic.handleSelectionSingle(e, Collections.<Integer>emptySet(), objs);
	}

	@Override
	public void selectMultiple(MouseEvent e, Collection<Object> objs) {
		d_logic.handleSelectionMultiple(e, Collections.<Integer>emptySet(), objs);
	}
}
