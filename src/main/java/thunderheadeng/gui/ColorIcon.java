package thunderheadeng.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** A swatch of one color with a dark outline, inset from the icon's edges. */
public class ColorIcon implements Icon {
	private final Color d_color;
	private final int d_width, d_height, d_inset;

	/** @param inset the empty margin around the swatch, in pixels */
	public ColorIcon(Color color, int width, int height, int inset) {
		d_color = color;
		d_width = width;
		d_height = height;
		d_inset = inset;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int w = d_width - 2 * d_inset - 1, h = d_height - 2 * d_inset - 1;
		if (w < 1 || h < 1)
			return;
		Color old = g.getColor();
		g.setColor(d_color);
		g.fillRect(x + d_inset, y + d_inset, w, h);
		g.setColor(c != null && !c.isEnabled() ? Color.GRAY : Color.DARK_GRAY);
		g.drawRect(x + d_inset, y + d_inset, w, h);
		g.setColor(old);
	}

	@Override
	public int getIconWidth() {
		return d_width;
	}

	@Override
	public int getIconHeight() {
		return d_height;
	}
}
