package thunderheadeng.gui.table;

import java.awt.Component;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

/**
 * A table for entering data: numbers and quantities are edited and shown as the program
 * writes numbers, columns may be read-only or offer a fixed list of entries, and
 * {@link #validateData(boolean, boolean)} checks for empty cells. An edit the user finishes
 * counts as a change of the panel the table is on.
 */
public class guiTable extends JTable {
	private final Set<Integer> d_readOnlyColumns = new HashSet<>();
	private int d_rowLimit;
	private boolean d_nullValuesAllowed = true;

	/** @param rowHeight the height of the rows in pixels, 0 for the look and feel's own */
	public guiTable(TableModel model, int rowHeight) {
		super(model);
		if (rowHeight > 0)
			setRowHeight(rowHeight);
		setSurrendersFocusOnKeystroke(true);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		getTableHeader().setReorderingAllowed(false);
		setDefaultEditor(Double.class, new guiDoubleEditor());
		setDefaultRenderer(Double.class, new guiDoubleRenderer());
		setDefaultRenderer(UnitDouble.class, new UnitDoubleRenderer());
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		super.editingStopped(e);
		modified();
	}

	/** Reports a change by the user to the panel the table is on. */
	void modified() {
		guiPanel p = (guiPanel) SwingUtilities.getAncestorOfClass(guiPanel.class, this);
		if (p != null)
			p.getComm().touch(this);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (d_readOnlyColumns.contains(convertColumnIndexToModel(column)))
			return false;
		return super.isCellEditable(row, column);
	}

	/** @param editable whether the user may edit the cells of model column <code>column</code> */
	public void setColumnEditable(int column, boolean editable) {
		if (editable)
			d_readOnlyColumns.remove(column);
		else
			d_readOnlyColumns.add(column);
	}

	/** Makes the cells of <code>column</code> a choice among <code>options</code>. */
	public void setColumnOptions(int column, Collection<?> options) {
		setColumnOptions(column, options.toArray());
	}

	public void setColumnOptions(int column, Object[] options) {
		getColumnModel().getColumn(convertColumnIndexToView(column))
			.setCellEditor(new DefaultCellEditor(new JComboBox<Object>(options)));
	}

	/** @param limit the most rows the user may have, 0 for no limit */
	public void setRowLimit(int limit) {
		d_rowLimit = limit;
	}

	/** @return the most rows the user may have, 0 for no limit */
	public int getRowLimit() {
		int limit = d_rowLimit;
		if (getModel() instanceof guiDefaultTableModel) {
			int modelLimit = ((guiDefaultTableModel) getModel()).getMaxRows();
			if (modelLimit > 0)
				limit = limit > 0 ? Math.min(limit, modelLimit) : modelLimit;
		}
		return limit;
	}

	/** @param allowed whether empty cells are good entries */
	public void setNullValuesAllowed(boolean allowed) {
		d_nullValuesAllowed = allowed;
	}

	/**
	 * Sets each column's width to fit its header and cells, but at least
	 * <code>minWidth</code>.
	 *
	 * @return the width of all the columns together
	 */
	public int autoSizeColumns(int minWidth) {
		int total = 0;
		for (int col = 0; col < getColumnCount(); col++) {
			TableColumn tc = getColumnModel().getColumn(col);
			TableCellRenderer hr = tc.getHeaderRenderer() != null ? tc.getHeaderRenderer()
				: getTableHeader().getDefaultRenderer();
			int width = hr.getTableCellRendererComponent(this, tc.getHeaderValue(), false, false, -1, col)
				.getPreferredSize().width;
			for (int row = 0; row < getRowCount(); row++) {
				Component c = prepareRenderer(getCellRenderer(row, col), row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}
			width = Math.max(width + 2 * getIntercellSpacing().width + 4, minWidth);
			tc.setPreferredWidth(width);
			total += width;
		}
		return total;
	}

	public int autoSizeColumns() {
		return autoSizeColumns(0);
	}

	/** Removes the selected rows from a table whose model has resizable rows. */
	public void removeSelectedRows() {
		if (isEditing())
			getCellEditor().cancelCellEditing();
		if (!(getModel() instanceof ResizableTableModel))
			return;
		ResizableTableModel model = (ResizableTableModel) getModel();
		int[] rows = getSelectedRows();
		for (int i = 0; i < rows.length; i++)
			rows[i] = convertRowIndexToModel(rows[i]);
		Arrays.sort(rows);
		for (int i = rows.length - 1; i >= 0; i--)
			model.removeRow(rows[i]);
	}

	/**
	 * Points out a bad cell.
	 *
	 * @param column the cell's column, or -1 for the whole row
	 * @param showMessage whether to show <code>message</code>
	 * @param focus whether to bring the table into view and select the cell
	 */
	public void flagInvalidCell(int row, int column, boolean showMessage, boolean focus, String message) {
		if (focus) {
			guiPanel.showComponent(this);
			setRowSelectionInterval(row, row);
			if (column >= 0)
				setColumnSelectionInterval(column, column);
			else if (getColumnCount() > 0)
				setColumnSelectionInterval(0, getColumnCount() - 1);
			scrollRectToVisible(getCellRect(row, Math.max(column, 0), true));
		}
		if (showMessage)
			JOptionPane.showMessageDialog(this, message, "Invalid Entry", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Finishes an edit under way and, unless empty cells are allowed, checks that no cell is
	 * empty.
	 *
	 * @return true if the entries are good
	 */
	public boolean validateData(boolean showMessage, boolean focus) {
		if (isEditing() && !getCellEditor().stopCellEditing()) {
			if (focus)
				guiPanel.showComponent(this);
			return false;
		}
		if (d_nullValuesAllowed)
			return true;
		for (int row = 0; row < getRowCount(); row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				if (getValueAt(row, col) == null) {
					flagInvalidCell(row, col, showMessage, focus, "Empty cells are not allowed.");
					return false;
				}
			}
		}
		return true;
	}

	/** Edits a number; an empty cell holds null. */
	public static class guiDoubleEditor extends DefaultCellEditor {
		private Double d_value;

		public guiDoubleEditor() {
			super(new JTextField());
			((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
			JTextField tf = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			tf.setText(value instanceof Number ? Global.format(((Number) value).doubleValue()) : "");
			return tf;
		}

		@Override
		public boolean stopCellEditing() {
			String text = ((JTextField) getComponent()).getText().trim();
			try {
				d_value = text.isEmpty() ? null : Global.parseDouble(text);
			} catch (ParseException e) {
				getComponent().getToolkit().beep();
				return false;
			}
			return super.stopCellEditing();
		}

		@Override
		public Object getCellEditorValue() {
			return d_value;
		}
	}

	/** Shows a number as the program writes numbers. */
	public static class guiDoubleRenderer extends DefaultTableCellRenderer {
		public guiDoubleRenderer() {
			setHorizontalAlignment(RIGHT);
		}

		@Override
		protected void setValue(Object value) {
			setText(value instanceof Number ? Global.format(((Number) value).doubleValue()) : "");
		}
	}

	/** Shows a quantity with its unit. */
	private static class UnitDoubleRenderer extends DefaultTableCellRenderer {
		UnitDoubleRenderer() {
			setHorizontalAlignment(RIGHT);
		}

		@Override
		protected void setValue(Object value) {
			setText(value instanceof UnitDouble ? Global.format((UnitDouble) value) : "");
		}
	}

	/** Edits a quantity as a number in a given unit; an empty cell holds null. */
	public static class UnitDoubleEditor extends DefaultCellEditor {
		private final Unit<?> d_unit;
		private UnitDouble d_value;

		public UnitDoubleEditor(Unit<?> unit) {
			super(new JTextField());
			d_unit = unit;
			((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
			JTextField tf = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			tf.setText(value instanceof UnitDouble ? Global.format(((UnitDouble) value).getValue(d_unit)) : "");
			return tf;
		}

		@Override
		public boolean stopCellEditing() {
			String text = ((JTextField) getComponent()).getText().trim();
			String symbol = d_unit.toString();
			if (!symbol.isEmpty() && text.endsWith(symbol))
				text = text.substring(0, text.length() - symbol.length()).trim();
			try {
				d_value = text.isEmpty() ? null : new UnitDouble(Global.parseDouble(text), d_unit);
			} catch (ParseException e) {
				getComponent().getToolkit().beep();
				return false;
			}
			return super.stopCellEditing();
		}

		@Override
		public Object getCellEditorValue() {
			return d_value;
		}
	}
}
