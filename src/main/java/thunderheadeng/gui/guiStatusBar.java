package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** A bar along the bottom of a window showing a status message. */
public class guiStatusBar extends JPanel {
	/** Label border style: a lowered bevel around each label. */
	public static final int BEVEL_BORDER = 1;

	private int d_labelBorder;

	public guiStatusBar() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	/** @param style {@link #BEVEL_BORDER}, or 0 for labels without a border */
	public void setLabelBorder(int style) {
		d_labelBorder = style;
		for (Component c : getComponents())
			applyBorder(c);
	}

	/** Shows <code>message</code> across the bar. */
	public void setStatusMessage(guiStatusMessage message) {
		removeAll();
		add(message, BorderLayout.CENTER);
		applyBorder(message);
		revalidate();
	}

	private void applyBorder(Component c) {
		if (!(c instanceof JComponent))
			return;
		Border border = d_labelBorder == BEVEL_BORDER
			? BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
				BorderFactory.createEmptyBorder(0, 3, 0, 3))
			: BorderFactory.createEmptyBorder(2, 4, 2, 4);
		((JComponent) c).setBorder(border);
	}
}
