package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Shorthands for laying out a container that has a {@link GridBagLayout}: a component goes at
 * a cell with a span, the margins around it (top, left, bottom, right), a fill, weights and an
 * anchor.
 */
public class GridBagUtil {
	private GridBagUtil() {
	}

	public static void add(Container c, Component comp, int x, int y, int w, int h,
		int top, int left, int bottom, int right) {
		add(c, comp, x, y, w, h, top, left, bottom, right, GridBagConstraints.NONE, 0, 0);
	}

	public static void add(Container c, Component comp, int x, int y, int w, int h,
		int top, int left, int bottom, int right, int fill, double weightx, double weighty) {
		add(c, comp, x, y, w, h, top, left, bottom, right, fill, weightx, weighty,
			GridBagConstraints.WEST);
	}

	public static void add(Container c, Component comp, int x, int y, int w, int h,
		int top, int left, int bottom, int right, int fill, double weightx, double weighty,
		int anchor) {
		c.add(comp, new GridBagConstraints(x, y, w, h, weightx, weighty, anchor, fill,
			new Insets(top, left, bottom, right), 0, 0));
	}

	/**
	 * Adds an empty cell below and right of everything in <code>c</code> that takes all spare
	 * room, so that the rest stays at the top left.
	 */
	public static void addGlue(Container c) {
		int[] end = end(c);
		add(c, Box.createGlue(), end[0], end[1], 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1, 1);
	}

	/** Adds an empty row below everything in <code>c</code> that takes all spare height. */
	public static void addVerticalGlue(Container c) {
		int[] end = end(c);
		add(c, Box.createVerticalGlue(), 0, end[1], 1, 1, 0, 0, 0, 0, GridBagConstraints.VERTICAL, 0, 1);
	}

	/** @return the first column right of and the first row below the cells in use */
	private static int[] end(Container c) {
		int[] end = new int[2];
		if (!(c.getLayout() instanceof GridBagLayout))
			return end;
		GridBagLayout layout = (GridBagLayout) c.getLayout();
		for (Component comp : c.getComponents()) {
			GridBagConstraints gc = layout.getConstraints(comp);
			end[0] = Math.max(end[0], Math.max(gc.gridx, 0) + Math.max(gc.gridwidth, 1));
			end[1] = Math.max(end[1], Math.max(gc.gridy, 0) + Math.max(gc.gridheight, 1));
		}
		return end;
	}
}
