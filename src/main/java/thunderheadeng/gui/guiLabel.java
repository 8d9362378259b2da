package thunderheadeng.gui;

import javax.swing.Icon;
import javax.swing.JLabel;

/** A label of a dialog. */
public class guiLabel extends JLabel {
	public guiLabel() {
	}

	public guiLabel(String text) {
		super(text);
	}

	public guiLabel(Icon icon) {
		super(icon);
	}
}
