/*
 * A label in the root pane's popup layer follows the mouse over the component, offset by GAP
 * pixels down and right, and is taken away when the mouse leaves or detach is called. update sets
 * its text and color swatch; attach and detach add and remove one listener for both mouse and
 * motion events. The label joins the layer only on the first move, so nothing shows before the
 * cursor moves over the component.
 */
package eltabex.mv.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.gui.ColorIcon;

/**
 * A small note beside the cursor, over a component, telling what a click will paint.
 */
public class SurfaceHover {
	private static final int GAP = 16;

	private final Component d_comp;
	private final JLabel d_label = new JLabel();
	/**
	 * One adapter serves as both mouse and motion listener, so detach removes it by the same
	 * reference.
	 */
	private final MouseAdapter d_follower = new MouseAdapter() {
		@Override
		public void mouseMoved(MouseEvent e) {
			showAt(e.getPoint());
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			showAt(e.getPoint());
		}

		@Override
		public void mouseExited(MouseEvent e) {
			hide();
		}
	};

	public SurfaceHover(Component comp) {
		d_comp = comp;
		d_label.setOpaque(true);
		d_label.setBackground(UIManager.getColor("ToolTip.background"));
		d_label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(2, 4, 2, 4)));
	}

	/** Starts following the cursor over the component. */
	public void attach() {
		d_comp.addMouseListener(d_follower);
		d_comp.addMouseMotionListener(d_follower);
	}

	public void detach() {
		d_comp.removeMouseListener(d_follower);
		d_comp.removeMouseMotionListener(d_follower);
		hide();
	}

	/**
	 * Tells what a click does: <code>action</code>, with the surface and the color it paints.
	 */
	public void update(String action, boolean paintSurf, Surface surf, boolean paintColor, Color color) {
		String text = action;
		if (paintSurf) {
			// With paintSurf and no surface the text ends in the colon and a space.
			text += ": " + ((surf == null) ? "" : surf.getName());
		}
		// Painting with no color notes the default color in the text; with a color, a 12 by 12
		// swatch is shown instead.
		if (paintColor && color == null) {
			text += " (" + Intl.intl("default color") + ")";
		}
		d_label.setText(text);
		d_label.setIcon((paintColor && color != null) ? new ColorIcon(color, 12, 12, 0) : null);
		// The layered pane places children by their bounds, so the label needs a size to show at
		// all.
		d_label.setSize(d_label.getPreferredSize());
	}

	private void showAt(Point p) {
		JRootPane root = SwingUtilities.getRootPane(d_comp);
		// While the component is in no window there is nowhere to show the label.
		if (root == null) {
			return;
		}
		JLayeredPane layers = root.getLayeredPane();
		// Added once; later moves only set the bounds.
		if (d_label.getParent() != layers) {
			layers.add(d_label, JLayeredPane.POPUP_LAYER);
		}
		// Converts the offset point to the layered pane's coordinates; a cursor at (100, 50) puts
		// the label's corner at (116, 66) in the component.
		Point at = SwingUtilities.convertPoint(d_comp, p.x + GAP, p.y + GAP, layers);
		d_label.setBounds(at.x, at.y, d_label.getPreferredSize().width, d_label.getPreferredSize().height);
		layers.repaint();
	}

	private void hide() {
		Container parent = d_label.getParent();
		if (parent != null) {
			// Removing the label lets the next move add it again.
			parent.remove(d_label);
			parent.repaint();
		}
	}
}
