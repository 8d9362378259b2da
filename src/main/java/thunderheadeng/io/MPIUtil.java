package thunderheadeng.io;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** Helpers for running programs through MPI (MPICH2's <code>mpiexec</code> and its smpd service). */
public class MPIUtil {
	private MPIUtil() {
	}

	/**
	 * Makes sure that the smpd service listening on <code>port</code> accepts the user's
	 * credentials: checks them with <code>mpiexec -validate</code>; if that fails, asks the user
	 * for the account and password, registers them with <code>mpiexec -register</code> and checks
	 * again.
	 *
	 * @param parent the owner of the credentials dialog
	 * @return whether valid credentials are registered
	 */
	public static boolean mpiAuth(Component parent, File mpiexec, int port) {
		if (validate(mpiexec, port))
			return true;

		JTextField user = new JTextField(System.getProperty("user.name"), 20);
		JPasswordField pwd = new JPasswordField(20);
		JPanel pnl = new JPanel(new GridLayout(0, 1));
		pnl.add(new JLabel("Account (domain\\user):"));
		pnl.add(user);
		pnl.add(new JLabel("Password:"));
		pnl.add(pwd);
		if (JOptionPane.showConfirmDialog(parent, pnl, "MPI Authentication",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return false;

		String pw = new String(pwd.getPassword());
		// -register asks for the account, the password and the password again
		run(mpiexec, port, "-register", user.getText() + "\n" + pw + "\n" + pw + "\n");
		return validate(mpiexec, port);
	}

	private static boolean validate(File mpiexec, int port) {
		String out = run(mpiexec, port, "-validate", "");
		return out != null && out.contains("SUCCESS");
	}

	/** @return the output of <code>mpiexec -port port cmd</code> given <code>input</code>, or null if it could not run */
	private static String run(File mpiexec, int port, String cmd, String input) {
		try {
			Process p = new ProcessBuilder(mpiexec.getPath(), "-port", String.valueOf(port), cmd)
					.redirectErrorStream(true).start();
			try (OutputStream os = p.getOutputStream()) {
				os.write(input.getBytes());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream is = p.getInputStream()) {
				is.transferTo(out);
			}
			p.waitFor();
			return out.toString();
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
