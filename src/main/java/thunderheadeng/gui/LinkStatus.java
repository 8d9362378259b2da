package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Ties the enabled state of components to a check box or radio button: a linked component is
 * enabled only while every button it is linked to is selected (and, for {@link #link}, is
 * itself enabled). A linked component that something else enables while one of its buttons
 * is off is disabled again, so enabling a whole panel keeps the links in force.
 * <p>
 * A field that is disabled this way is not checked when its panel validates its entries.
 */
public class LinkStatus {
	/** Client property of a linked component: the links it depends on. */
	private static final String LINKS = "LinkStatus.links";

	private LinkStatus() {
	}

	/** Links <code>targets</code> to <code>control</code>, which must be selected and enabled. */
	public static void link(AbstractButton control, Component... targets) {
		addLink(control, true, false, targets);
	}

	/**
	 * Links <code>targets</code> to <code>control</code>, which must be enabled and, when
	 * <code>inverse</code>, not selected (else selected).
	 */
	public static void link(AbstractButton control, boolean inverse, Component... targets) {
		addLink(control, true, inverse, targets);
	}

	/**
	 * Links <code>targets</code> to <code>control</code>, following its selection only: the
	 * targets may be enabled while <code>control</code> itself is disabled.
	 */
	public static void link2(AbstractButton control, Component... targets) {
		addLink(control, false, false, targets);
	}

	private static void addLink(final AbstractButton control, boolean followEnabled, boolean inverse, Component... targets) {
		final Link link = new Link(control, followEnabled, inverse, targets);
		for (Component t : targets) {
			if (!(t instanceof JComponent))
				continue;
			List<Link> links = links(t);
			if (links == null) {
				links = new ArrayList<>();
				((JComponent) t).putClientProperty(LINKS, links);
				if (t instanceof AbstractButton) {
					// a button enables its model after itself: check once the model follows
					final AbstractButton b = (AbstractButton) t;
					b.getModel().addChangeListener(new ChangeListener() {
						@Override
						public void stateChanged(ChangeEvent e) {
							if (b.getModel().isEnabled() && !allowed(b))
								setEnabled(b, false);
						}
					});
				} else {
					t.addPropertyChangeListener("enabled", ENFORCER);
				}
			}
			links.add(link);
		}
		control.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				link.update();
			}
		});
		if (followEnabled) {
			control.addPropertyChangeListener("enabled", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					link.update();
				}
			});
		}
		link.update();
	}

	@SuppressWarnings("unchecked")
	private static List<Link> links(Component target) {
		if (!(target instanceof JComponent))
			return null;
		return (List<Link>) ((JComponent) target).getClientProperty(LINKS);
	}

	/** @return whether every button <code>target</code> is linked to lets it be enabled */
	private static boolean allowed(Component target) {
		List<Link> links = links(target);
		if (links != null) {
			for (Link l : links) {
				if (!l.isOn())
					return false;
			}
		}
		return true;
	}

	private static void setEnabled(Component target, boolean enabled) {
		target.setEnabled(enabled);
		// a plain panel does not pass its state on to what it holds
		if ((target instanceof JPanel && !(target instanceof guiPanel)) || target instanceof JScrollPane) {
			for (Component child : ((Container) target).getComponents())
				setEnabled(child, enabled);
		}
	}

	/** Disables a linked component that was enabled while one of its buttons is off. */
	private static final PropertyChangeListener ENFORCER = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			Component target = (Component) evt.getSource();
			if (Boolean.TRUE.equals(evt.getNewValue()) && !allowed(target))
				setEnabled(target, false);
		}
	};

	private static class Link {
		private final AbstractButton d_control;
		private final boolean d_followEnabled;
		private final boolean d_inverse;
		private final Component[] d_targets;

		Link(AbstractButton control, boolean followEnabled, boolean inverse, Component[] targets) {
			d_control = control;
			d_followEnabled = followEnabled;
			d_inverse = inverse;
			d_targets = targets.clone();
		}

		boolean isOn() {
			return d_control.isSelected() != d_inverse && (!d_followEnabled || d_control.isEnabled());
		}

		void update() {
			for (Component t : d_targets)
				setEnabled(t, (t instanceof JComponent) ? allowed(t) : isOn());
		}
	}
}
