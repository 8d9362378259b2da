package thunderheadeng.gui;

import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A top-level window that asks {@link #close()} before it goes away, so that a subclass can
 * refuse to close.
 */
public class guiFrame extends JFrame {
	private int d_waitDepth;

	public guiFrame(String title) {
		super(title);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Closes the window.
	 *
	 * @return false if the window stayed open
	 */
	public boolean close() {
		setVisible(false);
		dispose();
		return true;
	}

	/** Shows the wait cursor over this window until the matching {@link #endWaitCursor()}. */
	public void beginWaitCursor() {
		if (d_waitDepth++ == 0)
			getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor() {
		if (d_waitDepth == 0)
			return;
		if (--d_waitDepth == 0)
			getRootPane().setCursor(null);
	}
}
