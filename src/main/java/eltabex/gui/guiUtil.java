package eltabex.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

import eltabex.domain.appearance.Material;

import thunderheadeng.gui.ColorIcon;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;

/**
 * EltaBex's icons and toolbar buttons. Icons are read from the class path: EltaBex's own under
 * <code>eltabex/icons/</code>, the shared ones under <code>thunderheadeng/icons/</code>. An
 * icon that is not there is drawn empty, so that a missing picture costs no function.
 */
public class guiUtil extends thunderheadeng.gui.guiUtil {
	private static final String ELTABEX_ICONS = "eltabex/icons/";
	private static final String TECI_ICONS = "thunderheadeng/icons/";
	private static final int DEF_SIZE = 16;

	protected guiUtil() {
	}

	public static ImageIcon loadEltaBexIcon(String name) {
		return loadIcon(ELTABEX_ICONS + name);
	}

	/** Loads an EltaBex icon scaled to <code>size</code> by <code>size</code> pixels. */
	public static ImageIcon loadEltaBexIcon(String name, int size) {
		ImageIcon icon = loadEltaBexIcon(name);
		if (icon.getIconWidth() == size && icon.getIconHeight() == size)
			return icon;
		return new ImageIcon(scale(icon.getImage(), size, size));
	}

	public static ImageIcon loadTeciIcon(String name) {
		return loadIcon(TECI_ICONS + name);
	}

	private static ImageIcon loadIcon(String path) {
		URL url = guiUtil.class.getClassLoader().getResource(path);
		if (url == null)
			return new ImageIcon(new BufferedImage(DEF_SIZE, DEF_SIZE, BufferedImage.TYPE_INT_ARGB), path);
		return new ImageIcon(url, path);
	}

	/** A flat, unfocusable toolbar button for <code>action</code> that shows its icon only, if it has one. */
	public static JButton createToolbarButton(Action action) {
		JButton b = new JButton(action);
		initToolbarButton(b, action);
		return b;
	}

	public static JToggleButton createToolbarToggleButton(Action action) {
		JToggleButton b = new JToggleButton(action);
		initToolbarButton(b, action);
		return b;
	}

	private static void initToolbarButton(AbstractButton b, Action action) {
		b.setFocusable(false);
		if (action.getValue(Action.SMALL_ICON) != null)
			b.setHideActionText(true);
		if (action.getValue(Action.SHORT_DESCRIPTION) == null)
			b.setToolTipText((String)action.getValue(Action.NAME));
	}

	/** Makes the buttons mutually exclusive. */
	public static void group(Collection<? extends AbstractButton> buttons) {
		ButtonGroup group = new ButtonGroup();
		for (AbstractButton b : buttons)
			group.add(b);
	}

	/**
	 * Icons of an appearance: its texture, or else its color, once for each filter.
	 *
	 * @param width the width, or -1 for the width that keeps the texture's proportions
	 * @param inset the empty margin around the picture
	 */
	public static Icon[] getIcons(Material appearance, int width, int height, int inset, ImageFilter[] filters) {
		IMatAttrs attrs = appearance.getAttributes();
		Texture tex = attrs.getTexture(MatChannel.DIFFUSE);
		Icon[] icons = new Icon[filters.length];
		if (tex == null || tex.image.getBufferedImage() == null) {
			Color color = attrs.getColor(MatChannel.DIFFUSE);
			Icon icon = new ColorIcon(color == null ? Color.WHITE : color, width < 0 ? height : width, height, inset);
			for (int i = 0; i < icons.length; i++)
				icons[i] = icon;
			return icons;
		}
		BufferedImage img = tex.image.getBufferedImage();
		int h = Math.max(1, height - 2 * inset);
		int w = width < 0 ? Math.max(1, img.getWidth() * h / Math.max(1, img.getHeight()))
				: Math.max(1, width - 2 * inset);
		BufferedImage framed = new BufferedImage(w + 2 * inset, h + 2 * inset, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = framed.createGraphics();
		g.drawImage(scale(img, w, h), inset, inset, null);
		g.dispose();
		for (int i = 0; i < icons.length; i++)
			icons[i] = new ImageIcon(filters[i].apply(framed));
		return icons;
	}

	private static BufferedImage scale(Image img, int w, int h) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return out;
	}
}
