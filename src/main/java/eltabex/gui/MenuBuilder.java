package eltabex.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import thunderheadeng.gui.BooleanAction;
import thunderheadeng.gui.SelectableAction;

/**
 * Collects the entries of a context menu in order, so that several parts (a tool, its
 * builders, the view) can each add theirs, and makes the menu from them. Separators are
 * only put between entries: never first, last or twice in a row.
 */
public class MenuBuilder
{
	private final List<JComponent> d_items = new ArrayList<JComponent>();
	private boolean d_separate = false;

	/**
	 * Adds an entry; an action with an on/off state becomes a check box entry.
	 */
	public void add(Action action)
	{
		addItem((action instanceof SelectableAction) ? new JCheckBoxMenuItem(action) : new JMenuItem(action));
	}

	/**
	 * Adds one entry for each action, of which only one is chosen at a time.
	 */
	public void addMutuallyExclusive(BooleanAction... actions)
	{
		ButtonGroup group = new ButtonGroup();
		for (BooleanAction a : actions)
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(a);
			group.add(item);
			addItem(item);
		}
	}

	public void addSeparator()
	{
		d_separate = !d_items.isEmpty();
	}

	private void addItem(JComponent item)
	{
		if (d_separate)
			d_items.add(new JPopupMenu.Separator());
		d_separate = false;
		d_items.add(item);
	}

	/**
	 * @return the menu of the entries added, or null if there are none
	 */
	public JPopupMenu buildPopupMenu()
	{
		if (d_items.isEmpty())
			return null;
		JPopupMenu menu = new JPopupMenu();
		for (JComponent item : d_items)
			menu.add(item);
		return menu;
	}
}
