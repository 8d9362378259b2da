package thunderheadeng.gui;

import java.awt.Component;

import javax.swing.JToolBar;

/** Small Swing helpers. */
public class Utils {
	private Utils() {
	}

	/** Keeps the buttons of <code>bar</code> from taking the keyboard focus when clicked. */
	public static void noToolBarFocus(JToolBar bar) {
		bar.setFocusable(false);
		for (Component c : bar.getComponents())
			c.setFocusable(false);
	}
}
