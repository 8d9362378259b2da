/*
 * Edits the HVAC properties of one or more ducts in the model object dialog. The constructor
 * builds one unit field and label for each entry of SIZE_KEYS, and add lays them out after the
 * description, control and color rows. load fills each field with the value all the ducts share,
 * or leaves it empty. The shape choice enables the fields that fit it, and save writes back only
 * entered, enabled values before firing each duct's change event.
 */
package eltabex.gui.geom;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.hvac.HvacDuct;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.guiUnitDoubleField;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.Pair;

/**
 * The properties of HVAC ducts in a {@link ModelObjectDialog}: description, cross-section shape
 * and its size (a diameter, or an area and perimeter), length and roughness. Empty fields keep
 * each duct's own value.
 */
public class HvacDuctEditor implements ModelObjectDialog.IEditor<HvacDuct> {
	/**
	 * Indices are fixed: 0 diameter, 1 area, 2 perimeter, 3 length, 4 roughness. The labels array,
	 * the unit choice and updateShape's first three fields all rely on this order.
	 */
	private static final String[] SIZE_KEYS = { "DIAMETER", "AREA", "PERIMETER", "LENGTH", "ROUGHNESS" };

	private final guiTextField d_desc;
	private final guiComboBox<HvacDuct.Shape> d_shapeCB;
	private final guiUnitDoubleField[] d_flds = new guiUnitDoubleField[SIZE_KEYS.length];
	private final guiLabel[] d_lbls = new guiLabel[SIZE_KEYS.length];

	public HvacDuctEditor() {
		UnitSystem us = EltaBex.getApp().getUnitSystem();
		d_desc = new guiTextField();
		d_shapeCB = new guiComboBox<HvacDuct.Shape>(HvacDuct.Shape.values());
		String[] labels = { Intl.intl("Diameter:"), Intl.intl("Area:"), Intl.intl("Perimeter:"),
				Intl.intl("Length:"), Intl.intl("Roughness:") };
		for (int i = 0; i < SIZE_KEYS.length; i++) {
			// Only the area field (index 1) uses the area unit; the others are lengths. The
			// bound's second argument is true only for length and roughness.
			d_flds[i] = new guiUnitDoubleField(us.getUnit(i == 1 ? UnitSystem.AREA : UnitSystem.LENGTH),
					DoubleVR.above(0, i >= 3));
			// An empty field stands for values that differ among the ducts, and save then leaves
			// those values alone.
			d_flds[i].setEmptyAllowed(true);
			d_lbls[i] = new guiLabel(labels[i]);
		}
		d_shapeCB.addItemListener(e -> updateShape());
	}

	private void updateShape() {
		Object shape = d_shapeCB.getSelectedItem();
		// A null selection (mixed shapes) matches neither case, so all three size fields are
		// disabled. Length and roughness are never touched here.
		boolean circ = shape == HvacDuct.Shape.CIRCULAR, other = shape == HvacDuct.Shape.NON_CIRCULAR;
		for (int i = 0; i < 3; i++) {
			boolean on = i == 0 ? circ : other;
			d_flds[i].setEnabled(on);
			d_lbls[i].setEnabled(on);
		}
	}

	public String getDialogTitle() {
		return Intl.intl("HVAC Duct Properties");
	}

	public Class<HvacDuct> getType() {
		return HvacDuct.class;
	}

	public void add(ModelObjectDialog parent, GridBagHelper gbh) {
		gbh.addRow(Intl.intl("Description:"), d_desc, 1.0, GridBagHelper.REMAINING);
		parent.addControlInput(gbh);
		parent.addColor(gbh);
		gbh.addRow(Intl.intl("Shape:"), d_shapeCB);
		for (int i = 0; i < SIZE_KEYS.length; i++)
			gbh.addRow(d_lbls[i], d_flds[i]);
	}

	public List<Pair<String, guiPanel>> getExtraTabs() {
		return Collections.emptyList();
	}

	public boolean isControllable(HvacDuct obj) {
		return true;
	}

	public boolean validateData(boolean showMessage, boolean focus) {
		return true;
	}

	/** The value of <code>key</code> if all the ducts have the same, else null. */
	private static Object common(Collection<? extends HvacDuct> objs, String key) {
		// A null key reads the description instead of a property. Example: descriptions a, a, b
		// return null at the third duct; an empty collection also returns null.
		Object val = null;
		boolean first = true;
		for (HvacDuct d : objs) {
			Object v = key == null ? d.getDesc() : d.getProp(key);
			if (!first && !Objects.equals(v, val))
				return null;
			val = v;
			first = false;
		}
		return val;
	}

	public void load(PyroMod mod, Collection<? extends HvacDuct> objs) {
		Object desc = common(objs, null);
		d_desc.setText(desc == null ? "" : desc.toString());
		d_shapeCB.setSelectedItem(common(objs, HvacDuct.OPT_SHAPE));
		for (int i = 0; i < SIZE_KEYS.length; i++)
			d_flds[i].setValue(common(objs, SIZE_KEYS[i]));
		// Called directly so that the enabled fields follow the loaded shape even if selecting it
		// fires no item event.
		updateShape();
	}

	public void save(PyroMod mod, Collection<? extends HvacDuct> objs) {
		Object shape = d_shapeCB.getSelectedItem();
		for (HvacDuct d : objs) {
			// A single duct may be given an empty description. With several ducts, an empty field
			// means their descriptions differed, so it is skipped.
			if (objs.size() == 1 || !d_desc.getText().isEmpty())
				d.setDesc(d_desc.getText());
			if (shape != null)
				d.setProp(HvacDuct.OPT_SHAPE, shape);
			for (int i = 0; i < SIZE_KEYS.length; i++) {
				// Disabled fields are skipped, so a non-circular duct keeps its stored diameter
				// and a circular one its area and perimeter.
				if (d_flds[i].isEnabled() && d_flds[i].getValue() != null)
					d.setProp(SIZE_KEYS[i], d_flds[i].getValue());
			}
			d.changedEvt();
		}
	}
}
