package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon with a small decoration over its bottom right corner, reaching
 * <code>overhang</code> pixels past it.
 */
public class DecoratedIcon implements Icon {
	private final Icon d_main;
	private final Icon d_decoration;
	private final int d_overhang;

	public DecoratedIcon(Icon main, Icon decoration, int overhang) {
		d_main = main;
		d_decoration = decoration;
		d_overhang = overhang;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		d_main.paintIcon(c, g, x, y);
		if (d_decoration != null) {
			d_decoration.paintIcon(c, g, x + getIconWidth() - d_decoration.getIconWidth(),
				y + getIconHeight() - d_decoration.getIconHeight());
		}
	}

	@Override
	public int getIconWidth() {
		int w = d_main.getIconWidth() + d_overhang;
		return d_decoration == null ? w : Math.max(w, d_decoration.getIconWidth());
	}

	@Override
	public int getIconHeight() {
		int h = d_main.getIconHeight() + d_overhang;
		return d_decoration == null ? h : Math.max(h, d_decoration.getIconHeight());
	}
}
