/*
 * Shows and edits the evacuation settings of a selection of objects: a three-state check box for
 * taking part and a box of meshes. Loading lists an item for all evacuation meshes first, then
 * each grid marked for evacuation, by name. It then shows the objects' common value, or the third
 * check-box state with no mesh chosen when the property read is not an EvacProps value. Saving
 * writes one value to every object, unless the check box is still in that third state.
 */
package eltabex.gui.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Grid;
import eltabex.domain.geom.EvacProps;
import eltabex.domain.geom.FDSObject;
import eltabex.util.Util;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.gui.guiPanel;

/**
 * The evacuation settings of objects: whether they take part in the evacuation calculation,
 * and the evacuation mesh they are limited to.
 */
public class EvacPanel extends guiPanel {
	private static final long serialVersionUID = 1L;

	private static final String ALL_MESHES = Intl.intl("<All Evacuation Meshes>");

	private final guiMultiStateCheckBox d_evacCB;
	private final guiComboBox<Object> d_meshCB;

	public EvacPanel() {
		d_evacCB = new guiMultiStateCheckBox(Intl.intl("Evacuation Object"));
		d_meshCB = new guiComboBox<Object>();
		guiLabel meshLbl = new guiLabel(Intl.intl("Evacuation Mesh:"));
		LinkStatus.link(d_evacCB, meshLbl, d_meshCB);
		GridBagHelper gbh = new GridBagHelper(this, true);
		gbh.addRow(d_evacCB, GridBagHelper.REMAINING);
		gbh.addIdentRow(meshLbl, d_meshCB);
		gbh.finalizeRows();
	}

	public void load(PyroMod mod, Collection<? extends FDSObject> objs) {
		List<Object> meshes = new ArrayList<Object>();
		meshes.add(ALL_MESHES);
		for (Grid g : Util.sort(mod.getGridManager())) {
			if (g.getEvacuation())
				meshes.add(g);
		}
		d_meshCB.setItems(meshes.toArray());
		Object val = Composite.getProperty(FDSObject.evacProp, objs);
		if (val instanceof EvacProps) {
			EvacProps p = (EvacProps)val;
			d_evacCB.setSelected(p.evacuation);
			// A null mesh stands for all evacuation meshes, shown by the first item.
			d_meshCB.setSelectedItem(p.mesh == null ? ALL_MESHES : p.mesh);
		} else {
			// State 2 is the one save treats as nothing to write.
			d_evacCB.setState(2);
			d_meshCB.setSelectedIndex(-1);
		}
	}

	@SuppressWarnings("unchecked")
	public void save(PyroMod mod, Collection<? extends FDSObject> objs) {
		if (d_evacCB.getState() == 2)
			return;
		Object mesh = d_meshCB.getSelectedItem();
		// The all-meshes item, or no choice, gives a null mesh.
		EvacProps p = EvacProps.get(d_evacCB.isSelected(), mesh instanceof Grid ? (Grid)mesh : null);
		Composite.setProperty(FDSObject.evacProp, p, objs);
	}
}
