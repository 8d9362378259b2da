package thunderheadeng.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/** A check box that reports the user's clicks as a change of the panel it is on. */
public class guiCheckBox extends JCheckBox {
	public guiCheckBox(String text) {
		this(text, false);
	}

	public guiCheckBox(String text, boolean selected) {
		super(text, selected);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				guiPanel.touch(guiCheckBox.this, e);
			}
		});
	}
}
