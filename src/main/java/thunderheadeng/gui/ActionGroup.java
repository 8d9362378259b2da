package thunderheadeng.gui;

import java.util.ArrayList;
import java.util.List;

/** Choices of which at most one is selected. */
public class ActionGroup {
	private final List<MutuallyExclusiveAction> d_actions = new ArrayList<>();

	public void add(MutuallyExclusiveAction action) {
		d_actions.add(action);
		action.setGroup(this);
		if (action.isSelected())
			selected(action);
	}

	/** Deselects every action but <code>action</code>. */
	void selected(MutuallyExclusiveAction action) {
		for (MutuallyExclusiveAction a : d_actions) {
			if (a != action && a.isSelected())
				a.setSelected(false);
		}
	}
}
