package thunderheadeng.gui;

import java.awt.Color;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import thunderheadeng.util.Pair;

/**
 * A text field that holds one value: it shows the value as text, reads typed text back into
 * a value and checks it. A field whose text does not make a good value shows it with a
 * tinted background, and {@link #validateData(boolean, boolean)} refuses it.
 * <p>
 * Special values have a text of their own (e.g. <code>TMPA</code> for "ambient
 * temperature"); the text reads back as that very object.
 */
public abstract class guiValueField extends JTextField {
	private static final Color INVALID_BG = new Color(255, 210, 210);

	private final List<Pair<String, Object>> d_specials = new ArrayList<>();
	private boolean d_emptyAllowed;
	private boolean d_settingText;

	protected guiValueField() {
		super(8);
		setHorizontalAlignment(JTextField.RIGHT);
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/** @return the value of <code>text</code>, which is neither empty nor a special value's text */
	protected abstract Object parseValue(String text) throws ParseException;

	/** @return the text that shows <code>value</code>, which is not null */
	protected abstract String formatValue(Object value);

	/** @return why <code>value</code> is out of the field's range, or null if it is in range */
	protected String checkRange(Object value) {
		return null;
	}

	private void textChanged() {
		updateValidity();
		if (!d_settingText)
			guiPanel.touch(this, this);
	}

	/** Tints the background while the text is not a good value. */
	protected void updateValidity() {
		boolean bad = isEnabled() && isEditable() && getError() != null;
		setBackground(bad ? INVALID_BG : UIManager.getColor("TextField.background"));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateValidity();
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

	/** @return the value of the text, or null if it is empty or not a good value */
	public Object getValue() {
		String text = getText().trim();
		for (Pair<String, Object> s : d_specials) {
			if (s.v1.equalsIgnoreCase(text))
				return s.v2;
		}
		if (text.isEmpty())
			return null;
		try {
			return parseValue(text);
		} catch (ParseException | RuntimeException e) {
			return null;
		}
	}

	/** Shows <code>value</code>; null empties the field unless null is a special value. */
	public void setValue(Object value) {
		for (Pair<String, Object> s : d_specials) {
			if (s.v2 == value || Objects.equals(s.v2, value)) {
				setText(s.v1);
				return;
			}
		}
		setText(value == null ? "" : formatValue(value));
	}

	/** @return true if the field holds no text */
	public boolean isEmpty() {
		return getText().trim().isEmpty();
	}

	/** @param allowed whether an empty field is a good entry (its value is null) */
	public void setEmptyAllowed(boolean allowed) {
		d_emptyAllowed = allowed;
		updateValidity();
	}

	/** Gives <code>value</code> the text <code>text</code>, which reads back as <code>value</code>. */
	public void addSpecialValue(String text, Object value) {
		d_specials.add(new Pair<String, Object>(text, value));
		updateValidity();
	}

	/**
	 * Gives <code>value</code> several texts: it shows as the first, and each of them reads
	 * back as <code>value</code>.
	 */
	public void aliasValue(Object value, String[] aliases) {
		for (String alias : aliases)
			addSpecialValue(alias, value);
	}

	/** @return why the text is not a good value, or null if it is */
	public String getError() {
		String text = getText().trim();
		for (Pair<String, Object> s : d_specials) {
			if (s.v1.equalsIgnoreCase(text))
				return null;
		}
		if (text.isEmpty())
			return d_emptyAllowed ? null : "A value is required.";
		try {
			return checkRange(parseValue(text));
		} catch (ParseException | RuntimeException e) {
			return "\"" + text + "\" is not a valid entry.";
		}
	}

	/**
	 * Checks the text.
	 *
	 * @param showMessage whether to tell the user what is wrong
	 * @param focus whether to bring the field into view and select its text
	 * @return true if the text is a good value
	 */
	public boolean validateData(boolean showMessage, boolean focus) {
		String error = getError();
		if (error == null)
			return true;
		if (focus) {
			guiPanel.showComponent(this);
			selectAll();
		}
		if (showMessage)
			guiDialog.showInvalidEntryMessage(this, error);
		return false;
	}
}
