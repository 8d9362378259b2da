package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import thunderheadeng.gui.table.guiTable;

/**
 * A panel that knows whether the user changed anything in it, tells its observers when that
 * happens and checks the entries of the value fields and tables inside it.
 * <p>
 * The gui* widgets report what the user does to the nearest enclosing guiPanel; a change in
 * a panel counts as a change in every panel around it.
 */
public class guiPanel extends JPanel implements Modifiable {
	/** Carries the panel's change notices; other widgets may report to it as an observer. */
	protected final Comm d_comm = new Comm();

	private boolean d_modified;

	public guiPanel() {
	}

	public guiPanel(LayoutManager layout) {
		super(layout);
	}

	public Comm getComm() {
		return d_comm;
	}

	/** @param o told, with the change as argument, each time the user changes the panel */
	public void addObserver(Observer o) {
		d_comm.addObserver(o);
	}

	@Override
	public boolean isModified() {
		return d_modified;
	}

	/**
	 * Marking a panel modified marks the panels around it too; clearing it clears the panels
	 * inside it.
	 */
	@Override
	public void setModified(boolean modified) {
		d_modified = modified;
		if (modified) {
			guiPanel outer = outerPanel(this);
			if (outer != null)
				outer.setModified(true);
		} else {
			clearInner(this);
		}
	}

	private static void clearInner(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof guiPanel)
				((guiPanel) child).setModified(false);
			else if (child instanceof Container)
				clearInner((Container) child);
		}
	}

	private static guiPanel outerPanel(Component c) {
		return (guiPanel) SwingUtilities.getAncestorOfClass(guiPanel.class, c);
	}

	/** Reports a change the user made in <code>source</code> to the panel around it. */
	static void touch(Component source, Object data) {
		guiPanel p = outerPanel(source);
		if (p != null)
			p.d_comm.touch(data);
	}

	/** Enables or disables the panel and everything in it. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		enableInner(this, enabled);
	}

	private static void enableInner(Container c, boolean enabled) {
		for (Component child : c.getComponents()) {
			child.setEnabled(enabled);
			if (!(child instanceof guiPanel) && child instanceof Container)
				enableInner((Container) child, enabled);
		}
	}

	/**
	 * Checks the entries of the value fields and tables in the panel, and the panels inside
	 * it, stopping at the first bad one. Disabled and hidden parts are skipped, but parts on a
	 * tab that is not shown are checked.
	 *
	 * @param showMessage whether to tell the user what is wrong
	 * @param focus whether to show the tab of the bad entry and put the cursor in it
	 * @return true if every entry is good
	 */
	public boolean validateData(boolean showMessage, boolean focus) {
		return validateInner(this, showMessage, focus);
	}

	private static boolean validateInner(Container c, boolean showMessage, boolean focus) {
		for (Component child : c.getComponents()) {
			if (!child.isEnabled() || (!child.isVisible() && !(c instanceof JTabbedPane)))
				continue;
			if (child instanceof guiPanel) {
				if (!((guiPanel) child).validateData(showMessage, focus))
					return false;
			} else if (child instanceof guiValueField) {
				if (!((guiValueField) child).validateData(showMessage, focus))
					return false;
			} else if (child instanceof guiTable) {
				if (!((guiTable) child).validateData(showMessage, focus))
					return false;
			} else if (child instanceof Container) {
				if (!validateInner((Container) child, showMessage, focus))
					return false;
			}
		}
		return true;
	}

	/**
	 * Brings <code>c</code> into view: selects the tab of every tabbed pane it is on and gives
	 * it the keyboard focus.
	 */
	public static void showComponent(Component c) {
		Component child = c;
		for (Container p = c.getParent(); p != null; child = p, p = p.getParent()) {
			if (p instanceof JTabbedPane)
				((JTabbedPane) p).setSelectedComponent(child);
		}
		c.requestFocusInWindow();
	}

	/** The panel's change notices. */
	public class Comm extends Observable implements Observer {
		/**
		 * Records a change of the panel: marks it (and the panels around it) modified and tells
		 * the observers of this panel and of the panels around it.
		 *
		 * @param data what changed, handed to the observers
		 */
		public void touch(Object data) {
			setModified(true);
			setChanged();
			notifyObservers(data);
			guiPanel outer = outerPanel(guiPanel.this);
			if (outer != null)
				outer.d_comm.touch(data);
		}

		/** A change reported by something the panel observes. */
		@Override
		public void update(Observable o, Object arg) {
			touch(arg);
		}
	}
}
