package thunderheadeng.gui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/** A component that offers a context menu. */
public interface ContextMenuModel {
	/** @return the menu for a right click at <code>e</code>, or null for none */
	JPopupMenu getContextMenu(MouseEvent e);
}
