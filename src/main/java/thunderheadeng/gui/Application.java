package thunderheadeng.gui;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

import javax.swing.JFrame;

/**
 * The running desktop application: there is one, made at start-up, and every part of the
 * program reaches it through {@link #getApp()}.
 */
public abstract class Application {
	private static Application s_app;

	private int d_waitDepth;

	protected Application() {
		s_app = this;
	}

	/** @return the running application, or null before it is made */
	public static Application getApp() {
		return s_app;
	}

	/** @return the application's main window */
	public abstract JFrame getMainFrame();

	/**
	 * @return the application window the user is working in: the frame that is active or owns
	 * the active dialog, else the main window
	 */
	public JFrame getActiveFrame() {
		for (Frame f : Frame.getFrames()) {
			if (!(f instanceof JFrame) || !f.isShowing())
				continue;
			if (f.isActive())
				return (JFrame) f;
			for (Window w : f.getOwnedWindows()) {
				if (w.isActive())
					return (JFrame) f;
			}
		}
		return getMainFrame();
	}

	/** Shows the wait cursor over the main window until the matching {@link #endWaitCursor()}. */
	public void beginWaitCursor() {
		if (d_waitDepth++ == 0)
			setMainCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor() {
		if (d_waitDepth == 0)
			return;
		if (--d_waitDepth == 0)
			setMainCursor(null);
	}

	private void setMainCursor(Cursor c) {
		JFrame frame = getMainFrame();
		if (frame != null)
			frame.getRootPane().setCursor(c);
	}

	/**
	 * @return the directory the application is installed in: the one holding its jar, or its
	 * class directory when it runs from classes
	 */
	public String getInstallDir() {
		CodeSource src = getClass().getProtectionDomain().getCodeSource();
		File dir = new File(System.getProperty("user.dir"));
		if (src != null && src.getLocation() != null) {
			try {
				File loc = new File(src.getLocation().toURI());
				dir = loc.isFile() ? loc.getParentFile() : loc;
			} catch (URISyntaxException | IllegalArgumentException e) {
				// keep the working directory
			}
		}
		return dir.getAbsolutePath();
	}
}
