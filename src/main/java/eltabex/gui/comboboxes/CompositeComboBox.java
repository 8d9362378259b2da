package eltabex.gui.comboboxes;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;

import thunderheadeng.gui.guiComboBox;

/**
 * A choice among a group of the model and the groups below it, indented by depth in the list.
 *
 * @param <T> the kind of object the groups hold
 */
public class CompositeComboBox<T extends IPyroObject> extends guiComboBox<Composite<? extends T>> {
	private static final long serialVersionUID = 1L;

	private static final int INDENT = 12;

	private Composite<? extends T> d_root;

	public CompositeComboBox(Composite<? extends T> root) {
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Composite) {
					setText(((Composite<?>)value).getName());
					int depth = index < 0 ? 0 : depth((Composite<?>)value);
					setBorder(BorderFactory.createEmptyBorder(1, 1 + depth * INDENT, 1, 1));
				}
				return this;
			}
		});
		setRoot(root);
	}

	private int depth(Composite<?> c) {
		int depth = 0;
		for (IPyroObject p = c; p != d_root && p != null; p = p.getParent())
			depth++;
		return depth;
	}

	/** Lists <code>root</code> and the groups below it, keeping the chosen group if it is still there. */
	@SuppressWarnings("unchecked")
	public void setRoot(Composite<? extends T> root) {
		Object sel = getSelectedItem();
		d_root = root;
		List<Composite<? extends T>> groups = new ArrayList<Composite<? extends T>>();
		collect(root, groups);
		removeAllItems();
		for (Composite<? extends T> g : groups)
			addItem(g);
		setSelectedItem(groups.contains(sel) ? sel : root);
	}

	@SuppressWarnings("unchecked")
	private void collect(Composite<? extends T> group, List<Composite<? extends T>> out) {
		out.add(group);
		for (IPyroObject member : group.getMembers()) {
			if (member instanceof Composite)
				collect((Composite<? extends T>)member, out);
		}
	}
}
