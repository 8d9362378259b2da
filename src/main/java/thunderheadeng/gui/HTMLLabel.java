/*
 * Shows the given HTML fragment, wrapped in html tags, in a read-only, transparent, borderless
 * pane styled like a label. Activated links open in the desktop browser, and a failure is reported
 * in an error dialog.
 */
package thunderheadeng.gui;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** A label showing HTML text whose links open in the web browser. */
public class HTMLLabel extends JEditorPane {
	public HTMLLabel(String html) {
		super("text/html", "<html>" + html + "</html>");
		setEditable(false);
		setOpaque(false);
		setBorder(null);
		// Makes the pane render its HTML in the label font set below, rather than the HTML default
		// font.
		putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setFont(UIManager.getFont("Label.font"));
		addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Hover enter and exit events are ignored, as are links that give no URL.
				if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null)
					return;
				try {
					// Where the desktop is unsupported, a click does nothing and no message is
					// shown.
					if (Desktop.isDesktopSupported())
						Desktop.getDesktop().browse(e.getURL().toURI());
				} catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
					JOptionPane.showMessageDialog(HTMLLabel.this,
						"Unable to open " + e.getURL() + ": " + ex.getMessage(), "Link",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
}
