package thunderheadeng.gui;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that reports the user's typing as a change of the panel it is on; text set by
 * the program is not a change.
 */
public class guiTextField extends JTextField {
	private boolean d_settingText;

	public guiTextField() {
		this("");
	}

	public guiTextField(String text) {
		super(text);
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				userChange();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				userChange();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void userChange() {
		if (!d_settingText)
			guiPanel.touch(this, this);
	}

	@Override
	public void setText(String text) {
		d_settingText = true;
		try {
			super.setText(text);
		} finally {
			d_settingText = false;
		}
	}

	public String getValue() {
		return getText();
	}

	/** Shows <code>value</code>; null shows as an empty field. */
	public void setValue(String value) {
		setText(value == null ? "" : value);
	}
}
