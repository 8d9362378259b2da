package thunderheadeng.gui;

import java.awt.event.ActionEvent;

/**
 * An action that is one choice among those of its {@link ActionGroup}: selecting it
 * deselects the others, and performing it selects it.
 */
public abstract class MutuallyExclusiveAction extends SelectableAction {
	private ActionGroup d_group;

	public MutuallyExclusiveAction(String name, boolean selected) {
		super(name, selected, null);
	}

	void setGroup(ActionGroup group) {
		d_group = group;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected && d_group != null)
			d_group.selected(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		setSelected(true);
	}
}
