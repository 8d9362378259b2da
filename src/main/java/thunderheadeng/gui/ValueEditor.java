package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Lets the user type a value while working in a component (e.g. a point while drawing in a
 * 3D view). For each kind of value (value type) there are one or more choices, each a named
 * field; Tab switches between the choices of the current type. When the user starts typing
 * in the attached component a small editor opens at its bottom left with the current
 * choice's field; Enter applies the value, Escape closes the editor. The listeners are told
 * of a typed value as it becomes valid (not applied) and when it is applied.
 */
public class ValueEditor {
	/** Told of the editor's value. */
	public interface IListener {
		/**
		 * @param editor the editor, whose value is the typed one
		 * @param cycleMode true when the user applied the value, false while typing it
		 */
		void valueEditorChanged(ValueEditor editor, boolean cycleMode);
	}

	/** A way of entering a value: a name shown to the user and the field that reads it. */
	public static class Choice {
		private final String d_name;
		private final guiValueField d_field;

		public Choice(String name, guiValueField field) {
			d_name = name;
			d_field = field;
		}

		public String getName() {
			return d_name;
		}

		public guiValueField getField() {
			return d_field;
		}
	}

	private final Component d_comp;
	private final Map<String, List<Choice>> d_choices = new LinkedHashMap<>();
	private final List<IListener> d_listeners = new ArrayList<>();
	private final JPanel d_popup = new JPanel(new BorderLayout(6, 0));
	private final JLabel d_label = new JLabel();
	private final KeyAdapter d_starter = new KeyAdapter() {
		@Override
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || Character.isWhitespace(c)
				|| e.isControlDown() || e.isAltDown() || e.isMetaDown() || current() == null)
				return;
			open(String.valueOf(c));
			e.consume();
		}
	};
	private String d_valueType;
	private int d_choice;
	private boolean d_attached;

	/** @param comp the component in which the user types */
	public ValueEditor(Component comp) {
		d_comp = comp;
		d_popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(3, 6, 3, 6)));
		d_popup.add(d_label, BorderLayout.WEST);
	}

	public void addListener(IListener l) {
		d_listeners.add(l);
	}

	/** Adds <code>choice</code> as the next way of entering values of type <code>valueType</code>. */
	public void addChoice(String valueType, Choice choice) {
		List<Choice> list = d_choices.get(valueType);
		if (list == null) {
			list = new ArrayList<>();
			d_choices.put(valueType, list);
		}
		list.add(choice);

		final guiValueField field = choice.getField();
		field.setFocusTraversalKeysEnabled(false);
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					apply();
					e.consume();
					break;
				case KeyEvent.VK_ESCAPE:
					close();
					e.consume();
					break;
				case KeyEvent.VK_TAB:
					nextChoice();
					e.consume();
					break;
				default:
					break;
				}
			}
		});
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				typed(field);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				typed(field);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/** Makes <code>valueType</code> the kind of value the user enters next. */
	public void setValueType(String valueType) {
		if (valueType == null ? d_valueType == null : valueType.equals(d_valueType))
			return;
		d_valueType = valueType;
		d_choice = 0;
		if (isOpen()) {
			if (current() == null)
				close();
			else
				showChoice();
		}
	}

	/** @return the current value type, or "" if none is set */
	public String getCurrentValueType() {
		return d_valueType == null ? "" : d_valueType;
	}

	/** @return the index of the current choice among those of the current value type */
	public int getCurrentChoiceId() {
		return d_choice;
	}

	/** @return the value of the current choice's field, or null */
	public Object getValue() {
		Choice c = current();
		return c == null ? null : c.getField().getValue();
	}

	/** Shows <code>value</code> in the current choice's field, unless the user is typing there. */
	public void setValue(Object value) {
		Choice c = current();
		if (c != null && !isOpen())
			c.getField().setValue(value);
	}

	/** Starts listening to the user's typing in the component. */
	public void attach() {
		if (!d_attached) {
			d_comp.addKeyListener(d_starter);
			d_attached = true;
		}
	}

	/** Stops listening to the component and closes the editor. */
	public void detach() {
		close();
		d_comp.removeKeyListener(d_starter);
		d_attached = false;
	}

	/** Empties every field and closes the editor. */
	public void clear() {
		close();
		for (List<Choice> list : d_choices.values()) {
			for (Choice c : list)
				c.getField().setValue(null);
		}
	}

	/** @return the current choice and its entry, for a status bar */
	public String getStatusMessage() {
		Choice c = current();
		if (c == null)
			return "";
		String text = c.getField().getText();
		return text.isEmpty() ? c.getName() : c.getName() + ": " + text;
	}

	private Choice current() {
		List<Choice> list = d_valueType == null ? null : d_choices.get(d_valueType);
		if (list == null || list.isEmpty())
			return null;
		return list.get(Math.min(d_choice, list.size() - 1));
	}

	private boolean isOpen() {
		return d_popup.getParent() != null;
	}

	private void open(String firstChar) {
		JRootPane root = SwingUtilities.getRootPane(d_comp);
		if (root == null)
			return;
		if (!isOpen())
			root.getLayeredPane().add(d_popup, JLayeredPane.POPUP_LAYER);
		showChoice();
		current().getField().setText(firstChar);
	}

	private void showChoice() {
		Choice c = current();
		if (d_popup.getComponentCount() > 1)
			d_popup.remove(1);
		d_label.setText(c.getName());
		d_popup.add(c.getField(), BorderLayout.CENTER);
		Dimension size = d_popup.getPreferredSize();
		size.width = Math.max(size.width, 240);
		JLayeredPane layers = (JLayeredPane) d_popup.getParent();
		Point at = SwingUtilities.convertPoint(d_comp, 0, d_comp.getHeight() - size.height, layers);
		d_popup.setBounds(at.x, at.y, size.width, size.height);
		d_popup.revalidate();
		d_popup.repaint();
		c.getField().requestFocusInWindow();
	}

	private void close() {
		if (!isOpen())
			return;
		JLayeredPane layers = (JLayeredPane) d_popup.getParent();
		layers.remove(d_popup);
		layers.repaint(d_popup.getBounds());
		d_comp.requestFocusInWindow();
	}

	private void nextChoice() {
		List<Choice> list = d_choices.get(d_valueType);
		if (list == null || list.size() < 2)
			return;
		String text = current().getField().getText();
		d_choice = (d_choice + 1) % list.size();
		showChoice();
		current().getField().setText(text);
	}

	private void typed(guiValueField field) {
		Choice c = current();
		if (isOpen() && c != null && c.getField() == field && field.getError() == null)
			fire(false);
	}

	private void apply() {
		Choice c = current();
		if (c == null)
			return;
		if (c.getField().getError() != null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		close();
		fire(true);
	}

	private void fire(boolean applied) {
		for (IListener l : new ArrayList<>(d_listeners))
			l.valueEditorChanged(this, applied);
	}
}
