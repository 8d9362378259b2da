/*
 * Builds the tools' context menu choices for a surface and a color. Each choice is a PropAction
 * tied to a DrawProps entry: it is shown chosen when the entry already holds its value, and it
 * writes that value when chosen. The color menu also offers a chooser dialog whose picks join the
 * color history.
 */
package eltabex.mv.tools;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JColorChooser;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;
import eltabex.gui.MenuBuilder;

import thunderheadeng.gui.BooleanAction;
import thunderheadeng.gui.ColorIcon;
import thunderheadeng.gui.colorscheme.ColorHistory;
import thunderheadeng.gui.guiAction;
import thunderheadeng.util.theUtil;

/**
 * Context menu entries shared by the drawing tools.
 */
public class ToolUtil {
	private ToolUtil() {
	}

	/** Adds a choice among the model's surfaces that pass <code>filter</code>, for the tool's SURFACE. */
	public static void addSurfSubmenu(PyroMod mediator, DrawProps props, Predicate<Surface> filter, MenuBuilder menu) {
		List<BooleanAction> actions = new ArrayList<BooleanAction>();
		// Surfaces appear in the surface manager's order; a filter that rejects all of them gives
		// an empty group.
		for (Surface s : mediator.getSurfaceMgr().flatten()) {
			if (filter.test(s)) {
				actions.add(new PropAction<Surface>(s.getName(), null, props, DrawProps.SURFACE, s));
			}
		}
		menu.addMutuallyExclusive(actions.toArray(new BooleanAction[actions.size()]));
	}

	/**
	 * Adds a choice of the tool's COLOR: the default, the colors of the model's objects and
	 * those chosen lately, or any other.
	 */
	public static void addColorSubmenu(PyroMod mediator, final DrawProps props, MenuBuilder menu) {
		List<Color> colors = new ArrayList<Color>();
		for (FDSObject obj : mediator.getObstructions().flatten(FDSObject.class)) {
			Color[] objColors = obj.getColors();
			// Null color arrays and null entries are skipped. contains uses equals, so each color
			// appears once, with object colors before history colors.
			for (Color c : (objColors == null) ? new Color[0] : objColors) {
				if (c != null && !colors.contains(c)) {
					colors.add(c);
				}
			}
		}
		for (Color c : ColorHistory.getColors()) {
			if (!colors.contains(c)) {
				colors.add(c);
			}
		}
		List<BooleanAction> actions = new ArrayList<BooleanAction>();
		// A null COLOR stands for the default color.
		actions.add(new PropAction<Color>(Intl.intl("Default Color"), null, props, DrawProps.COLOR, null));
		for (Color c : colors) {
			// Named by the RGB hex of the color without alpha; for example, new Color(255, 128, 0)
			// gives #FF8000.
			String name = String.format("#%06X", Integer.valueOf(c.getRGB() & 0xFFFFFF));
			actions.add(new PropAction<Color>(name, c, props, DrawProps.COLOR, c));
		}
		menu.addMutuallyExclusive(actions.toArray(new BooleanAction[actions.size()]));
		menu.add(new guiAction(Intl.intl("Other Color...")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog starts at the current COLOR; a cancel returns null and changes
				// nothing.
				Color c = JColorChooser.showDialog(EltaBex.getApp().getActiveFrame(), Intl.intl("Color"), props.get(DrawProps.COLOR));
				if (c != null) {
					props.set(DrawProps.COLOR, c);
					ColorHistory.add(c);
				}
			}
		});
	}

	/** Sets a tool property to a value when chosen; shown chosen while the property has it. */
	private static class PropAction<T> extends BooleanAction {
		private final DrawProps d_props;
		private final DrawProps.Prop<T> d_prop;
		private final T d_value;

		public PropAction(String name, Color swatch, DrawProps props, DrawProps.Prop<T> prop, T value) {
			super(name, theUtil.equal(props.get(prop), value), (swatch == null) ? null : new ColorIcon(swatch, 12, 12, 0));
			d_props = props;
			d_prop = prop;
			d_value = value;
		}

		@Override
		protected void stateChanged() {
			// Only the choice that becomes selected writes; the one being deselected in the group
			// does nothing.
			if (isSelected()) {
				d_props.set(d_prop, d_value);
			}
		}
	}
}
