package eltabex.gui.comboboxes;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.util.Util;

import thunderheadeng.gui.Modifiable;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

/**
 * A choice among the objects of one class held in a group of the model, by name. While the box
 * is on screen it follows the model: objects added, removed or renamed show at once. The items
 * may be narrowed by a filter; subclasses may add items of their own (a component item, such as
 * a separator, is drawn as it is).
 *
 * @param <T> the class of the objects
 */
public class PyroComboBox<T> extends guiComboBox<T> implements IEventObserver, Modifiable {
	private static final long serialVersionUID = 1L;

	private final Composite<?> d_mgr;
	private final Class<T> d_type;
	private Predicate<? super T> d_filter;
	private boolean d_modified;
	private List<Object> d_shown = new ArrayList<Object>();
	private PyroMod d_observed;

	public PyroComboBox(Composite<?> mgr, Class<T> type) {
		d_mgr = mgr;
		d_type = type;
		setRenderer(new Renderer());
		refresh();
		addActionListener(e -> {
			// as for the panel: a choice made with the list open or the box focused is the user's
			if (isPopupVisible() || isFocusOwner())
				d_modified = true;
		});
	}

	/** The group the objects are taken from. */
	public Composite<?> getManager() {
		return d_mgr;
	}

	/** Lists only the objects that pass <code>filter</code> (null for all). */
	public void setFilter(Predicate<? super T> filter) {
		d_filter = filter;
		refresh();
	}

	/** @return whether the user chose an item since {@link #setModified(boolean)} cleared it */
	public boolean isModified() {
		return d_modified;
	}

	public void setModified(boolean modified) {
		d_modified = modified;
	}

	/** The objects of the group that pass the filter, by name. */
	protected Collection<T> getDefaultList() {
		List<T> objs = new ArrayList<T>();
		for (T obj : Util.sort(d_mgr.flatten(d_type))) {
			if (passes(obj))
				objs.add(obj);
		}
		return objs;
	}

	/** @return whether <code>obj</code> passes the filter */
	protected boolean passes(T obj) {
		return d_filter == null || d_filter.test(obj);
	}

	/** The items of the box; the objects of {@link #getDefaultList()} unless a subclass adds others. */
	protected Collection<?> getObjList() {
		return getDefaultList();
	}

	/** Lists the items again if they changed, keeping the selection if it is still among them. */
	public void refresh() {
		List<Object> items = new ArrayList<Object>(getObjList());
		if (!sameItems(items)) {
			Object sel = getSelectedItem();
			DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>(items.toArray());
			model.setSelectedItem(sel != null && items.contains(sel) ? sel : null);
			setItemModel(model);
			d_shown = items;
		}
		repaint();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setItemModel(DefaultComboBoxModel<Object> model) {
		setModel((DefaultComboBoxModel)model);
	}

	private boolean sameItems(List<Object> items) {
		if (items.size() != d_shown.size() || items.size() != getItemCount())
			return false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) != d_shown.get(i))
				return false;
		}
		return true;
	}

	@Override
	public void setSelectedItem(Object item) {
		if (item != null && !contains(item))
			refresh();
		super.setSelectedItem(item);
	}

	/** The icon shown before an item's name; none unless a subclass gives one. */
	protected Icon getIcon(Object item) {
		return null;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		d_observed = d_mgr.getDomain();
		if (d_observed != null) {
			d_observed.getEvents().addObserver(this);
			refresh();
		}
	}

	@Override
	public void removeNotify() {
		if (d_observed != null)
			d_observed.getEvents().removeObserver(this);
		d_observed = null;
		super.removeNotify();
	}

	/** Follows the model while on screen. */
	public void update(Events events) {
		if (!events.getAffectedChannels(d_type).isEmpty() || !events.getAffectedChannels(d_mgr.getClass()).isEmpty())
			refresh();
	}

	private class Renderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (value instanceof Component)
				return (Component)value;
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof INamed)
				setText(((INamed)value).getName());
			else if (value == null)
				setText(" ");
			setIcon(PyroComboBox.this.getIcon(value));
			return this;
		}
	}
}
