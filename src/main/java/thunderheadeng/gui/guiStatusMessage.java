package thunderheadeng.gui;

import javax.swing.JLabel;

/** The message area of a {@link guiStatusBar}; its text is the message shown. */
public class guiStatusMessage extends JLabel {
	public guiStatusMessage() {
		super(" ");
	}
}
