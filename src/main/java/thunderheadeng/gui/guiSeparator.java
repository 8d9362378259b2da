package thunderheadeng.gui;

import javax.swing.JSeparator;

/** A horizontal line between groups of a dialog's rows. */
public class guiSeparator extends JSeparator {
	public guiSeparator() {
		super(HORIZONTAL);
	}
}
