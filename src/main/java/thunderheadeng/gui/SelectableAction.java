package thunderheadeng.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 * An action with an on/off state, kept in {@link #SELECTED_KEY} so that the toggle buttons
 * and check box menu items made from it follow it. Each change of the state calls
 * {@link #stateChanged()}. As an item listener of a button it takes over the button's state.
 */
public abstract class SelectableAction extends guiAction implements ItemListener {
	protected SelectableAction(String name, boolean selected, Icon icon) {
		super(name, icon);
		putValue(SELECTED_KEY, selected);
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (SELECTED_KEY.equals(evt.getPropertyName()))
					stateChanged();
			}
		});
	}

	public boolean isSelected() {
		return Boolean.TRUE.equals(getValue(SELECTED_KEY));
	}

	public void setSelected(boolean selected) {
		putValue(SELECTED_KEY, selected);
	}

	/** Called after each change of the state. */
	protected void stateChanged() {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		setSelected(e.getStateChange() == ItemEvent.SELECTED);
	}
}
