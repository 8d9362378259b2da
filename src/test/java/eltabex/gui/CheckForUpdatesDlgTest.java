package eltabex.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;

import updateserver.UpdateServer;

/**
 * The update check against the update server stand-in (stubs/updateserver) on 127.0.0.1: this
 * version is the latest, a newer release exists, and no server answers. This version is
 * 2015.2.0512; the licence stand-in's version is 2015.05.
 */
public class CheckForUpdatesDlgTest {
	@Rule
	public TemporaryFolder d_tmp = new TemporaryFolder();

	@Before
	public void startApp() {
		new EltaBex(false);
	}

	@After
	public void resetAddress() {
		System.clearProperty("eltabex.versionURL");
	}

	/** Opens the dialog on a server that lists the given releases. */
	private CheckForUpdatesDlg check(String... revisions) throws Exception {
		StringBuilder json = new StringBuilder("{\"eltabex\": [");
		for (int i = 0; i < revisions.length; i++) {
			json.append(i == 0 ? "" : ", ").append(String.format(
					"{\"revision\": \"%1$s\", \"address\": \"http://www.vendor.example/eltabex/%1$s\", \"date\": \"day %2$d\"}",
					revisions[i], i));
		}
		File f = d_tmp.newFile("version.json");
		Files.write(f.toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
		UpdateServer server = new UpdateServer(f, 0);
		try {
			System.setProperty("eltabex.versionURL", server.getAddress());
			return newDialog();
		} finally {
			server.stop();
		}
	}

	/** Builds the dialog on the event thread, as Swing requires of its HTML labels. */
	private static CheckForUpdatesDlg newDialog() throws Exception {
		final CheckForUpdatesDlg[] dlg = new CheckForUpdatesDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new CheckForUpdatesDlg());
		return dlg[0];
	}

	private static String text(Component c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof JLabel)
			sb.append(((JLabel) c).getText()).append('\n');
		if (c instanceof JTextComponent)
			sb.append(((JTextComponent) c).getText()).append('\n');
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents())
				sb.append(text(child));
		}
		return sb.toString();
	}

	@Test
	public void upToDate() throws Exception {
		CheckForUpdatesDlg dlg = check("2015.1.0302", "2015.2.0512");
		assertTrue(dlg.isConnected());
		assertTrue(dlg.isUpToDate());
		assertTrue(text(dlg.getContentPane()).contains("You are using the latest version of EltaBex."));
		dlg.dispose();
	}

	@Test
	public void newerRelease() throws Exception {
		CheckForUpdatesDlg dlg = check("2015.2.0512", "2016.1.0215");
		assertTrue(dlg.isConnected());
		assertFalse(dlg.isUpToDate());
		String text = text(dlg.getContentPane());
		assertTrue(text.contains("Check out the latest release of EltaBex"));
		assertTrue(text.contains("2016.1.0215"));
		dlg.dispose();
	}

	@Test
	public void noServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		System.setProperty("eltabex.versionURL", "http://127.0.0.1:" + port + "/version.json");
		CheckForUpdatesDlg dlg = newDialog();
		assertFalse(dlg.isConnected());
		assertTrue(text(dlg.getContentPane()).contains("Unable to connect to server."));
		dlg.dispose();
	}
}
