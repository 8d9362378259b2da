package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Lays out a container row by row in a grid of aligned columns.
 * <p>
 * A row is a list of cells, one column each, from the left: a Component is placed as it is,
 * a String becomes a label and null leaves the cell empty. A number after a cell changes that
 * cell: an Integer is its column span ({@link #REMAINING} for the rest of the row), a Double
 * its share of spare width, a <code>double[]</code> its shares of spare width and height,
 * an <code>int[]</code> its column and row span.
 */
public class GridBagHelper {
	/** Column span of a cell that takes the rest of its row. */
	public static final int REMAINING = GridBagConstraints.REMAINDER;

	private static final int INDENT = 18;
	private static final int BORDER = 12;

	private final Container d_container;
	private final int d_hgap, d_vgap;
	private int d_row;
	private int d_col;
	private int d_indent;

	/** A helper that sets a GridBagLayout on <code>container</code>. */
	public GridBagHelper(Container container) {
		this(container, false);
	}

	/** @param insetBorder whether to put a margin around the container's content */
	public GridBagHelper(Container container, boolean insetBorder) {
		this(container, insetBorder, 6, 6);
	}

	/**
	 * @param hgap the space between the cells of a row
	 * @param vgap the space between rows
	 */
	public GridBagHelper(Container container, boolean insetBorder, int hgap, int vgap) {
		d_container = container;
		d_hgap = hgap;
		d_vgap = vgap;
		if (!(container.getLayout() instanceof GridBagLayout))
			container.setLayout(new GridBagLayout());
		if (insetBorder)
			addBorder();
	}

	/** Puts the usual margin around the container's content. */
	public void addBorder() {
		addBorder(BORDER, BORDER, BORDER, BORDER);
	}

	public void addBorder(int top, int left, int bottom, int right) {
		if (d_container instanceof JComponent)
			((JComponent) d_container).setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
	}

	/** Rows added from now on start one step further right. */
	public void indent() {
		d_indent++;
	}

	public void unindent() {
		if (d_indent > 0)
			d_indent--;
	}

	/** Adds a row of cells (see the class description). */
	public void addRow(Object... cells) {
		addCol(cells);
		nextRow();
	}

	/** Adds a row indented one step more than the current rows. */
	public void addIdentRow(Object... cells) {
		d_indent++;
		try {
			addRow(cells);
		} finally {
			d_indent--;
		}
	}

	/** Adds a row holding one component that spans every column and fills the width. */
	public void addFilledRow(Component comp) {
		nextRow();
		d_container.add(comp, new GridBagConstraints(0, d_row, REMAINING, 1, 1, 0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets(0), 0, 0));
		d_row++;
	}

	/** Adds cells to the current row, which stays open for more. */
	public void addCol(Object... cells) {
		GridBagConstraints last = null;
		Component lastComp = null;
		for (Object cell : cells) {
			if (cell instanceof Integer || cell instanceof Double || cell instanceof double[]
				|| cell instanceof int[]) {
				if (last != null)
					modify(last, cell);
				continue;
			}
			if (last != null)
				place(lastComp, last);
			last = new GridBagConstraints(d_col, d_row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets(d_col), 0, 0);
			lastComp = toComponent(cell);
		}
		if (last != null)
			place(lastComp, last);
	}

	/** Ends the current row, if it has cells. */
	public void nextRow() {
		if (d_col > 0) {
			d_row++;
			d_col = 0;
		}
	}

	/**
	 * Ends the layout: an empty cell below and right of the rows takes the spare room, so that
	 * the rows stay at the top left.
	 */
	public void finalizeRows() {
		nextRow();
		GridBagUtil.addGlue(d_container);
	}

	private void place(Component comp, GridBagConstraints gc) {
		d_container.add(comp, gc);
		d_col = gc.gridwidth == REMAINING ? d_col + 1 : d_col + gc.gridwidth;
	}

	private static void modify(GridBagConstraints gc, Object mod) {
		if (mod instanceof Integer) {
			gc.gridwidth = (Integer) mod;
		} else if (mod instanceof Double) {
			gc.weightx = (Double) mod;
			gc.fill = GridBagConstraints.HORIZONTAL;
		} else if (mod instanceof double[]) {
			double[] w = (double[]) mod;
			gc.weightx = w[0];
			gc.weighty = w.length > 1 ? w[1] : 0;
			gc.fill = GridBagConstraints.BOTH;
		} else {
			int[] span = (int[]) mod;
			gc.gridwidth = span[0];
			if (span.length > 1)
				gc.gridheight = span[1];
		}
	}

	private static Component toComponent(Object cell) {
		if (cell == null)
			return Box.createGlue();
		if (cell instanceof Component)
			return (Component) cell;
		return new guiLabel(cell.toString());
	}

	private Insets insets(int col) {
		int top = d_row == 0 ? 0 : d_vgap;
		int left = col == 0 ? d_indent * INDENT : d_hgap;
		return new Insets(top, left, 0, 0);
	}
}
