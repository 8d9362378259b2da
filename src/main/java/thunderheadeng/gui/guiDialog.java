package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A modal dialog: a content pane (the dialog pane) above a row of OK / Cancel buttons.
 * OK closes the dialog only when {@link #validateData(boolean, boolean)} accepts the
 * entries; Cancel, Escape and the window's close box close it without.
 */
public class guiDialog extends JDialog {
	/** Button flag and result: the user accepted the dialog. */
	public static final int OK = 1;
	/** Button flag and result: the user dismissed the dialog. */
	public static final int CANCEL = 8;

	private final guiPanel d_dialogPane;
	private int d_result = CANCEL;

	/**
	 * @param flags the buttons to show: {@link #OK}, {@link #CANCEL} or both added together
	 */
	public guiDialog(Window owner, String title, int flags) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		d_dialogPane = new guiPanel(new BorderLayout());
		d_dialogPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
		buttons.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
		if ((flags & OK) != 0) {
			JButton ok = new JButton(new AbstractAction(UIManager.getString("OptionPane.okButtonText")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (validateData(true, true))
						close(OK);
				}
			});
			buttons.add(ok);
			getRootPane().setDefaultButton(ok);
		}
		AbstractAction cancel = new AbstractAction(UIManager.getString("OptionPane.cancelButtonText")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				close(CANCEL);
			}
		};
		if ((flags & CANCEL) != 0)
			buttons.add(new JButton(cancel));

		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "guiDialog.cancel");
		getRootPane().getActionMap().put("guiDialog.cancel", cancel);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(CANCEL);
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(d_dialogPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** @return the panel that holds the dialog's content; it has a BorderLayout to begin with */
	public guiPanel getDialogPane() {
		return d_dialogPane;
	}

	/**
	 * Shows the dialog and waits until the user closes it.
	 *
	 * @return {@link #OK} or {@link #CANCEL}
	 */
	public int doModal() {
		d_result = CANCEL;
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return d_result;
	}

	private void close(int result) {
		d_result = result;
		setVisible(false);
		dispose();
	}

	/**
	 * Checks the entries of the dialog pane; OK does not close the dialog while this is false.
	 *
	 * @param showMessage whether to tell the user what is wrong
	 * @param focus whether to bring the bad entry into view
	 */
	public boolean validateData(boolean showMessage, boolean focus) {
		return d_dialogPane.validateData(showMessage, focus);
	}

	/** Tells the user <code>message</code> in a message box over this dialog. */
	public void showMessageBox(String message) {
		JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
	}

	/** Gives the keyboard focus back to this dialog, e.g. after a message box. */
	public void requestFocusHack() {
		toFront();
		Component c = getMostRecentFocusOwner();
		if (c != null)
			c.requestFocusInWindow();
		else
			requestFocus();
	}

	/** Tells the user that an entry is not acceptable and why. */
	/**
	 * Refuses the entry of <code>fld</code>: brings it into view when <code>focus</code>, and
	 * tells the user <code>message</code> when <code>showMessage</code>.
	 *
	 * @return false, for the caller's validation to hand on
	 */
	public boolean invalidateFld(boolean focus, boolean showMessage, Component fld, String message) {
		if (focus)
			guiPanel.showComponent(fld);
		if (showMessage)
			showInvalidEntryMessage(fld, message);
		return false;
	}

	public static void showInvalidEntryMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "Invalid Entry", JOptionPane.WARNING_MESSAGE);
	}
}
