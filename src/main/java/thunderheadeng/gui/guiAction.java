package thunderheadeng.gui;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action whose name may mark its mnemonic with an ampersand before a letter or digit:
 * "&amp;Cancel" is named "Cancel" with the mnemonic C. A doubled ampersand stands for one.
 */
public abstract class guiAction extends AbstractAction {
	public guiAction(String name) {
		this(name, null);
	}

	public guiAction(String name, Icon icon) {
		super(null, icon);
		if (name == null)
			return;
		StringBuilder plain = new StringBuilder();
		int mnemonicIndex = -1;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '&' && i + 1 < name.length()) {
				char next = name.charAt(i + 1);
				if (next == '&') {
					i++;
				} else if (Character.isLetterOrDigit(next)) {
					c = next;
					i++;
					if (mnemonicIndex < 0)
						mnemonicIndex = plain.length();
				}
			}
			plain.append(c);
		}
		putValue(NAME, plain.toString());
		if (mnemonicIndex >= 0) {
			putValue(MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(plain.charAt(mnemonicIndex)));
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, mnemonicIndex);
		}
	}
}
