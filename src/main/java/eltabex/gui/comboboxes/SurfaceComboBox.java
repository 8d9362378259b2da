package eltabex.gui.comboboxes;

import javax.swing.Icon;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;

/**
 * A choice among the model's surfaces, each shown with its color or appearance.
 */
public class SurfaceComboBox extends PyroComboBox<Surface> {
	private static final long serialVersionUID = 1L;

	private static final int ICON_SIZE = 16;

	/** @param selected the surface chosen to begin with, or null */
	public SurfaceComboBox(SurfaceManager surfs, Surface selected) {
		super(surfs, Surface.class);
		setSelectedItem(selected);
	}

	@Override
	protected Icon getIcon(Object item) {
		return item instanceof Surface ? ((Surface)item).getIcons(ICON_SIZE, ICON_SIZE)[0] : null;
	}
}
