package thunderheadeng.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/** Helpers for images, icons and cursors. */
public class guiUtil {
	protected guiUtil() {
	}

	/** How an image is shown: as it is, or greyed out for a disabled control. */
	public enum ImageFilter {
		NORMAL, DISABLED;

		public Image apply(Image img) {
			return this == DISABLED ? GrayFilter.createDisabledImage(img) : img;
		}
	}

	/**
	 * Makes a cursor from an image on the class path.
	 *
	 * @param name the cursor's name
	 * @param resource the image's path on the class path
	 * @param hotX the x of the point the cursor points with, in the image
	 * @param hotY the y of that point
	 * @return the cursor, or the default cursor if the image cannot be had or the system has
	 *         no custom cursors
	 */
	public static Cursor createCursor(String name, String resource, int hotX, int hotY) {
		URL url = guiUtil.class.getClassLoader().getResource(resource);
		if (url == null)
			return Cursor.getDefaultCursor();
		try {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Image img = new ImageIcon(url).getImage();
			Dimension best = tk.getBestCursorSize(img.getWidth(null), img.getHeight(null));
			if (best.width == 0 || best.height == 0)
				return Cursor.getDefaultCursor();
			Point hot = new Point(Math.min(hotX, best.width - 1), Math.min(hotY, best.height - 1));
			return tk.createCustomCursor(img, hot, name);
		} catch (java.awt.HeadlessException | IndexOutOfBoundsException e) {
			return Cursor.getDefaultCursor();
		}
	}
}
