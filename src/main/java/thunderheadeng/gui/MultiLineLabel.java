package thunderheadeng.gui;

import java.awt.Dimension;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.View;

/** A label whose text wraps between words onto several lines. */
public class MultiLineLabel extends JTextArea {
	private int d_prefWidth;

	public MultiLineLabel(String text) {
		super(text);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
		setBorder(null);
	}

	/** Wraps the text to <code>width</code> pixels; the height follows from the text. */
	public void setPreferredWidth(int width) {
		d_prefWidth = width;
		revalidate();
	}

	/**
	 * The text is wrapped to the width set by {@link #setPreferredWidth(int)}, else to the
	 * width of the columns set, else not at all.
	 */
	@Override
	public Dimension getPreferredSize() {
		int width = d_prefWidth > 0 ? d_prefWidth : getColumns() * getColumnWidth();
		if (width <= 0 || isPreferredSizeSet())
			return super.getPreferredSize();
		View view = getUI().getRootView(this);
		view.setSize(width, Float.MAX_VALUE);
		int height = (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS));
		return new Dimension(width, height + getInsets().top + getInsets().bottom);
	}
}
