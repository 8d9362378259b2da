package thunderheadeng.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * A check box with a third, mixed state (2), for a setting that differs between the objects
 * edited together. A click on a mixed box checks it.
 */
public class guiMultiStateCheckBox extends JCheckBox {
	private static final int UNCHECKED = 0;
	private static final int CHECKED = 1;
	private static final int MIXED = 2;

	private boolean d_mixed;

	public guiMultiStateCheckBox(String text) {
		super(text);
		setIcon(new MixedIcon());
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (d_mixed) {
					d_mixed = false;
					setSelected(true);
				}
				guiPanel.touch(guiMultiStateCheckBox.this, e);
			}
		});
	}

	/** @return 0 for unchecked, 1 for checked or 2 for mixed */
	public int getState() {
		if (d_mixed)
			return MIXED;
		return isSelected() ? CHECKED : UNCHECKED;
	}

	public void setState(int state) {
		d_mixed = state == MIXED;
		super.setSelected(state == CHECKED);
		repaint();
	}

	@Override
	public void setSelected(boolean selected) {
		d_mixed = false;
		super.setSelected(selected);
		repaint();
	}

	/** The look and feel's check box icon, with a dash over it in the mixed state. */
	private class MixedIcon implements Icon {
		private Icon base() {
			return UIManager.getIcon("CheckBox.icon");
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			base().paintIcon(c, g, x, y);
			if (d_mixed) {
				int w = getIconWidth(), h = getIconHeight();
				g.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
				g.fillRect(x + w / 4, y + h / 2 - 1, w / 2, 2);
			}
		}

		@Override
		public int getIconWidth() {
			return base().getIconWidth();
		}

		@Override
		public int getIconHeight() {
			return base().getIconHeight();
		}
	}
}
