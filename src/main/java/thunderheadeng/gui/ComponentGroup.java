/*
 * Keeps components in the order added so that one setVisible call shows or hides them all.
 */
package thunderheadeng.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/** Components shown and hidden together. */
public class ComponentGroup {
	private final List<Component> d_components = new ArrayList<>();

	public void add(Component c) {
		d_components.add(c);
	}

	public void setVisible(boolean visible) {
		for (Component c : d_components)
			c.setVisible(visible);
	}
}
