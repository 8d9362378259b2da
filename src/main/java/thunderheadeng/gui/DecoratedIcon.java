/*
 * Paints a main icon at the top left of a new ARGB image and, if one is given, a decoration flush
 * with the image's bottom right corner. That image then becomes the icon.
 */
package thunderheadeng.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon with a small decoration over its bottom right corner, reaching
 * <code>overhang</code> pixels past it.
 */
@SuppressWarnings("serial")
public class DecoratedIcon extends ImageIcon {
	public DecoratedIcon(Icon main, Icon decoration, int overhang) {
		int w = main.getIconWidth() + overhang;
		int h = main.getIconHeight() + overhang;
		if (decoration != null) {
			w = Math.max(w, decoration.getIconWidth());
			h = Math.max(h, decoration.getIconHeight());
		}
		// Sizes are clamped to at least 1 because BufferedImage rejects zero sizes. Example: a
		// 16x16 main icon with overhang 4 gives 20x20, and an 8x8 decoration is painted at (12,
		// 12).
		BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		main.paintIcon(null, g, 0, 0);
		if (decoration != null)
			decoration.paintIcon(null, g, w - decoration.getIconWidth(), h - decoration.getIconHeight());
		g.dispose();
		setImage(img);
	}
}
