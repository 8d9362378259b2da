package thunderheadeng.gui.tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * The tools of a view, with an action and a toolbar button for each; one tool is the current
 * one. Escape in the view cancels what the current tool is doing.
 */
public class ToolManager {
	/** Told when the current tool changes, once {@link #getCurrentTool()} answers the new one. */
	public interface ToolChangeListener {
		void toolWillChanged(Tool oldTool, Tool newTool);
	}

	/** What the manager knows of a tool. */
	public static class ToolProps {
		public final String name;
		public final String description;
		public final Icon icon;
		/** Anything the program keeps with the tool. */
		public final Object meta;
		final Action action;
		final JToggleButton button;

		ToolProps(String name, String description, Icon icon, Object meta, Action action) {
			this.name = name;
			this.description = description;
			this.icon = icon;
			this.meta = meta;
			this.action = action;
			this.button = new JToggleButton(action);
			if (icon != null)
				this.button.setText("");
		}
	}

	private final Map<Tool, ToolProps> d_tools = new IdentityHashMap<>();
	private final List<ToolChangeListener> d_listeners = new ArrayList<>();
	private final ButtonGroup d_buttons = new ButtonGroup();
	private Tool d_current;

	/** @param view the view the tools work in */
	public ToolManager(Component view) {
		view.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					cancelCurrentTool();
			}
		});
	}

	public void addTool(Tool tool, String name, String description, Icon icon) {
		addTool(tool, name, description, icon, true, null);
	}

	/**
	 * @param enabled whether the tool can be chosen to begin with
	 * @param meta anything to keep with the tool, see {@link ToolProps#meta}
	 */
	public void addTool(final Tool tool, String name, String description, Icon icon, boolean enabled,
		Object meta) {
		Action action = new AbstractAction(name, icon) {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCurrentTool(tool);
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, description);
		action.setEnabled(enabled);
		ToolProps props = new ToolProps(name, description, icon, meta, action);
		props.button.setToolTipText(description);
		d_buttons.add(props.button);
		d_tools.put(tool, props);
	}

	public ToolProps getProps(Tool tool) {
		return d_tools.get(tool);
	}

	/** @return the action that makes <code>tool</code> the current one */
	public Action getToolAction(Tool tool) {
		return d_tools.get(tool).action;
	}

	/** @return the toolbar button of <code>tool</code>; it is down while the tool is current */
	public JToggleButton getToolbarButton(Tool tool) {
		return d_tools.get(tool).button;
	}

	public void addToolChangeListener(ToolChangeListener l) {
		d_listeners.add(l);
	}

	/** @return the current tool, or null */
	public Tool getCurrentTool() {
		return d_current;
	}

	/** Makes <code>tool</code> (one of this manager's, or null) the current tool. */
	public void setCurrentTool(Tool tool) {
		if (tool == d_current)
			return;
		Tool old = d_current;
		d_current = tool;
		for (ToolChangeListener l : new ArrayList<>(d_listeners))
			l.toolWillChanged(old, tool);
		if (old != null) {
			// what the old tool was in the middle of is abandoned, as by Escape
			old.cancel();
			old.deactivate();
		}
		if (tool != null) {
			ToolProps props = d_tools.get(tool);
			if (props != null)
				props.button.setSelected(true);
			tool.activate();
		} else {
			d_buttons.clearSelection();
		}
	}

	/** Abandons what the current tool is in the middle of. */
	public void cancelCurrentTool() {
		if (d_current != null)
			d_current.cancel();
	}
}
