package thunderheadeng.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/** A radio button that reports the user's clicks as a change of the panel it is on. */
public class guiRadioButton extends JRadioButton {
	public guiRadioButton(String text) {
		super(text);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				guiPanel.touch(guiRadioButton.this, e);
			}
		});
	}
}
