package thunderheadeng.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/** An on/off action: performing it turns it over. */
public abstract class BooleanAction extends SelectableAction {
	public BooleanAction(String name, boolean selected) {
		this(name, selected, null);
	}

	public BooleanAction(String name, boolean selected, Icon icon) {
		super(name, selected, icon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// a toggle button or check box menu item has already handed its new state over
		Object src = e.getSource();
		if (!(src instanceof AbstractButton)
			|| !(((AbstractButton) src).getModel() instanceof JToggleButton.ToggleButtonModel))
			setSelected(!isSelected());
	}
}
