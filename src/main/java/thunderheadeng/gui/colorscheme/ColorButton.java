package thunderheadeng.gui.colorscheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import thunderheadeng.gui.ColorIcon;

/**
 * A button showing a color; clicking it lets the user choose another, with the recently used
 * colors offered first. Observers are told of each color the user chooses.
 */
public class ColorButton extends JButton {
	private final Observable d_observable = new Observable() {
		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	};
	private Color d_color = Color.WHITE;

	public ColorButton() {
		setColor(d_color);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editColor();
			}
		});
	}

	public Color getColor() {
		return d_color;
	}

	public void setColor(Color color) {
		d_color = color;
		setIcon(new ColorIcon(color, 32, 14, 0));
	}

	/** @param o told, with the new color as argument, each time the user chooses a color */
	public void addObserver(Observer o) {
		d_observable.addObserver(o);
	}

	/** Lets the user choose the button's color. */
	public void editColor() {
		final JColorChooser chooser = new JColorChooser(d_color);
		if (!ColorHistory.getColors().isEmpty())
			chooser.setPreviewPanel(recentPanel(chooser));
		final Color[] chosen = new Color[1];
		JDialog dlg = JColorChooser.createDialog(this, getToolTipText() != null ? getToolTipText() : "Color",
			true, chooser, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					chosen[0] = chooser.getColor();
				}
			}, null);
		dlg.setVisible(true);
		dlg.dispose();
		if (chosen[0] != null && !chosen[0].equals(d_color)) {
			setColor(chosen[0]);
			ColorHistory.add(chosen[0]);
			d_observable.notifyObservers(chosen[0]);
		}
	}

	/** Swatches of the recently used colors, which pick their color when clicked. */
	private static JComponent recentPanel(final JColorChooser chooser) {
		JPanel swatches = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		for (final Color c : ColorHistory.getColors()) {
			JButton b = new JButton(new ColorIcon(c, 16, 16, 0));
			b.setPreferredSize(new Dimension(20, 20));
			b.setBorder(BorderFactory.createEmptyBorder());
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					chooser.setColor(c);
				}
			});
			swatches.add(b);
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Recent:"), BorderLayout.WEST);
		panel.add(swatches, BorderLayout.CENTER);
		return panel;
	}
}
