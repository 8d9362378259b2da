package eltabex.gui.appearance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.appearance.Material;
import eltabex.gui.guiUtil;
import eltabex.util.Util;

import thunderheadeng.util.IObservable;
import thunderheadeng.util.IObserver;

/**
 * A button that shows an appearance (a material of the model's appearance library) and, when
 * pressed, offers the library's appearances to choose from. Observers are told of each choice.
 */
public class MaterialBtn extends JButton implements IObservable {
	private static final long serialVersionUID = 1L;

	private static final int ICON_HEIGHT = 16;

	private final boolean d_noneAllowed;
	private final List<Object> d_observers = new ArrayList<Object>();
	private Material d_material;

	/** @param noneAllowed whether "no appearance" is a choice */
	public MaterialBtn(boolean noneAllowed) {
		d_noneAllowed = noneAllowed;
		addActionListener(e -> showChoices());
		setMaterial(null);
	}

	private void showChoices() {
		JPopupMenu menu = new JPopupMenu();
		if (d_noneAllowed) {
			JMenuItem none = new JMenuItem(Intl.intl("None"));
			none.addActionListener(e -> choose(null));
			menu.add(none);
		}
		for (final Material m : Util.sort(EltaBex.getApp().getMediator().getAppearances())) {
			JMenuItem item = new JMenuItem(m.getName(), guiUtil.getIcons(m, -1, ICON_HEIGHT, 1,
					new guiUtil.ImageFilter[] { guiUtil.ImageFilter.NORMAL })[0]);
			item.addActionListener(e -> choose(m));
			menu.add(item);
		}
		menu.show(this, 0, getHeight());
	}

	/** Takes <code>m</code> as if the user chose it, and tells the observers. */
	public void choose(Material m) {
		if (m == d_material)
			return;
		setMaterial(m);
		for (Object o : new ArrayList<Object>(d_observers)) {
			IObserver obs = (IObserver)(o instanceof WeakReference ? ((WeakReference<?>)o).get() : o);
			if (obs == null)
				d_observers.remove(o);
			else
				obs.update(this, m);
		}
	}

	public Material getMaterial() {
		return d_material;
	}

	/** Shows <code>m</code> (null for none) without telling the observers. */
	public void setMaterial(Material m) {
		d_material = m;
		if (m == null) {
			setText(Intl.intl("None"));
			setIcon(null);
		} else {
			setText(m.getName());
			setIcon(guiUtil.getIcons(m, -1, ICON_HEIGHT, 1, new guiUtil.ImageFilter[] { guiUtil.ImageFilter.NORMAL })[0]);
		}
	}

	public void addObserver(IObserver observer, boolean weak) {
		d_observers.add(weak ? new WeakReference<IObserver>(observer) : observer);
	}
}
