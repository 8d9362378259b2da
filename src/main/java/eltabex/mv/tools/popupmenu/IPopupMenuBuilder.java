package eltabex.mv.tools.popupmenu;

import eltabex.gui.MenuBuilder;
import eltabex.mv.tools.IPyroTool;

/**
 * Adds a tool's own entries to its context menu.
 */
public interface IPopupMenuBuilder {
	void buildMenu(IPyroTool currentTool, MenuBuilder menu);
}
