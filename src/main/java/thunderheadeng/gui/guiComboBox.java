package thunderheadeng.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box that reports the user's choices as a change of the panel it is on; selections
 * made by the program are not changes.
 */
public class guiComboBox<E> extends JComboBox<E> {
	public guiComboBox() {
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// a choice made while the list is open or the box has the focus is the user's
				if (isPopupVisible() || isFocusOwner())
					guiPanel.touch(guiComboBox.this, e);
			}
		});
	}

	public guiComboBox(Object[] items) {
		this();
		setItems(items);
	}

	public guiComboBox(Collection<? extends E> items) {
		this();
		for (E item : items)
			addItem(item);
	}

	/**
	 * Replaces the items, keeping the selected one if it is among them (else the first is
	 * selected). The list is never seen empty, so listeners are not told of a null choice.
	 */
	@SuppressWarnings("unchecked")
	public void setItems(Object[] items) {
		Object selected = getSelectedItem();
		DefaultComboBoxModel<E> model = new DefaultComboBoxModel<E>((E[]) items.clone());
		if (selected != null && model.getIndexOf(selected) >= 0)
			model.setSelectedItem(selected);
		setModel(model);
	}

	/** @return the selected item, or null */
	@Override
	@SuppressWarnings("unchecked")
	public E getSelectedItem() {
		return (E) super.getSelectedItem();
	}

	/** @return whether <code>item</code> is one of the items */
	public boolean contains(Object item) {
		for (int i = 0; i < getItemCount(); i++) {
			Object o = getItemAt(i);
			if (o == null ? item == null : o.equals(item))
				return true;
		}
		return false;
	}
}
