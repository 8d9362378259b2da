package eltabex.gui.comboboxes;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;
import eltabex.util.Util;

import thunderheadeng.gui.guiComboBox;

/**
 * A choice among FDS output quantities. A quantity of an object (the density of a species) is
 * listed once, or, with {@link #setObjectMsrsExpanded(boolean)}, once for each such object of
 * the model.
 */
public class QuantityComboBox extends guiComboBox<IQuantity> {
	private static final long serialVersionUID = 1L;

	/** Output type of slice files, which record quantities of the gas only. */
	public static final int SLICE_OUTPUT = 128;

	private final Predicate<? super IQuantity> d_filter;
	private final String d_nullLabel;
	private boolean d_expanded;

	/**
	 * @param outputType what records the quantity ({@link #SLICE_OUTPUT}; any other value for
	 *   devices, which record every quantity)
	 * @param types the places of measurement allowed; none for all
	 */
	public QuantityComboBox(int outputType, QuantityType[] types) {
		this(null, q -> (types.length == 0 || Arrays.asList(types).contains(q.get().quantityType))
				&& (outputType != SLICE_OUTPUT || q.get().quantityType == QuantityType.GAS));
	}

	/**
	 * @param nullLabel the text of a first item that stands for no quantity (the default); null
	 *   for no such item
	 * @param filter the quantities offered
	 */
	public QuantityComboBox(String nullLabel, Predicate<? super IQuantity> filter) {
		d_nullLabel = nullLabel;
		d_filter = filter;
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setText(value == null ? (d_nullLabel == null ? " " : d_nullLabel) : ((IQuantity)value).getDescription());
				return this;
			}
		});
		fill();
	}

	/** Lists a quantity of an object once for each object of the model it can be of. */
	public void setObjectMsrsExpanded(boolean expanded) {
		d_expanded = expanded;
		fill();
	}

	private void fill() {
		Object sel = getSelectedItem();
		removeAllItems();
		if (d_nullLabel != null)
			addItem(null);
		for (Quantity q : Quantity.values()) {
			List<IQuantity> items = new ArrayList<IQuantity>();
			if (d_expanded && q.requiredTypes.length > 0) {
				for (INamed obj : getObjects(q.requiredTypes[0]))
					items.add(q.create(obj));
			} else {
				items.add(q);
			}
			for (IQuantity item : items) {
				if (d_filter.test(item))
					addItem(item);
			}
		}
		// keep the choice if it is still offered, else the first item, as a new box has
		if (sel != null && contains(sel))
			setSelectedItem(sel);
		else if (getItemCount() > 0)
			setSelectedIndex(0);
	}

	private static List<? extends INamed> getObjects(Class<?> type) {
		PyroMod model = EltaBex.getApp().getMediator();
		if (type == Material.class)
			return Util.sort(model.getMaterialMgr());
		return Util.sort(model.getExSpecList());
	}

	@Override
	public IQuantity getSelectedItem() {
		Object sel = super.getSelectedItem();
		return sel instanceof IQuantity ? (IQuantity)sel : null;
	}

	/** Selects <code>item</code>, or the plain quantity of an object quantity that is not listed. */
	@Override
	public void setSelectedItem(Object item) {
		if (item instanceof IQuantity && !contains(item))
			item = ((IQuantity)item).get();
		super.setSelectedItem(item);
	}
}
