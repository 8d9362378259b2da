/*
 * Wraps a guiTable in a scroll pane, with an optional column of row numbers and, only when the
 * model is a ResizableTableModel whose isResizable is true, a column of Add, Insert and Remove
 * buttons. The buttons change rows through the model's insertRow and the table's
 * removeSelectedRows, then report the change through the table's modified. updateButtons
 * recomputes which buttons are usable from the table's row limit and selection whenever the
 * selection, the model or the panel's enabled state changes.
 */
package thunderheadeng.gui.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A {@link guiTable} in a scroll pane, with numbered rows if asked and, when its model's rows
 * are resizable, buttons to add, insert and remove rows.
 */
public class guiTableEditor extends JPanel {
	private final guiTable d_table;
	/**
	 * These stay null when the model is not resizable, which is why updateButtons returns at once
	 * if d_add is null.
	 */
	private JButton d_add, d_insert, d_remove;

	/** @param rowHeaderWidth the width of the column of row numbers, 0 for none */
	public guiTableEditor(guiTable table, int rowHeaderWidth) {
		super(new BorderLayout(6, 0));
		d_table = table;

		JScrollPane scroll = new JScrollPane(table);
		if (rowHeaderWidth > 0)
			scroll.setRowHeaderView(new RowNumbers(rowHeaderWidth));
		add(scroll, BorderLayout.CENTER);

		if (table.getModel() instanceof ResizableTableModel
			&& ((ResizableTableModel) table.getModel()).isResizable()) {
			d_add = new JButton("Add Row");
			d_insert = new JButton("Insert Row");
			d_remove = new JButton("Remove Rows");
			d_add.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// An index equal to the row count puts the new row after the last one.
					addRow(d_table.getRowCount());
				}
			});
			d_insert.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int row = d_table.getSelectedRow();
					// The new row goes before the selected one, converted to a model index; with
					// nothing selected it goes at the top.
					addRow(row < 0 ? 0 : d_table.convertRowIndexToModel(row));
				}
			});
			d_remove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					d_table.removeSelectedRows();
					d_table.modified();
				}
			});
			JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 6));
			buttons.add(d_add);
			buttons.add(d_insert);
			buttons.add(d_remove);
			JPanel east = new JPanel(new BorderLayout());
			east.add(buttons, BorderLayout.NORTH);
			add(east, BorderLayout.EAST);

			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateButtons();
				}
			});
			table.getModel().addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					updateButtons();
				}
			});
			updateButtons();
		}
	}

	public guiTable getTable() {
		return d_table;
	}

	private void addRow(int row) {
		// Stopping the edit first writes a pending entry to its own cell before the insert shifts
		// the rows beneath it.
		if (d_table.isEditing())
			d_table.getCellEditor().stopCellEditing();
		((ResizableTableModel) d_table.getModel()).insertRow(row, new Object[d_table.getModel().getColumnCount()]);
		// The row is converted back to a view index because the table's row order may differ from
		// the model's.
		int viewRow = d_table.convertRowIndexToView(row);
		d_table.setRowSelectionInterval(viewRow, viewRow);
		d_table.modified();
	}

	private void updateButtons() {
		if (d_add == null)
			return;
		// Buttons work only if both this panel and the table are enabled.
		boolean on = isEnabled() && d_table.isEnabled();
		int limit = d_table.getRowLimit();
		// A limit of 0 or less means there is always room; with a limit of 5 and 5 rows, Add and
		// Insert are turned off.
		boolean room = limit <= 0 || d_table.getRowCount() < limit;
		d_add.setEnabled(on && room);
		d_insert.setEnabled(on && room);
		d_remove.setEnabled(on && d_table.getSelectedRowCount() > 0);
	}

	/** Enables or disables the table and its buttons. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		d_table.setEnabled(enabled);
		updateButtons();
	}

	/** The numbers of the table's rows, beside them. */
	private class RowNumbers extends JList<Integer> {
		/**
		 * The list model reads the row count live and numbers from 1, so index 0 shows 1.
		 */
		RowNumbers(int width) {
			super(new AbstractListModel<Integer>() {
				@Override
				public int getSize() {
					return d_table.getRowCount();
				}

				@Override
				public Integer getElementAt(int index) {
					return index + 1;
				}
			});
			setFixedCellWidth(width);
			// The row height is read once here so the numbers line up with the table's rows.
			setFixedCellHeight(d_table.getRowHeight());
			setFocusable(false);
			setBackground(UIManager.getColor("Panel.background"));
			setCellRenderer(new ListCellRenderer<Integer>() {
				private final JLabel d_label = new JLabel("", JLabel.CENTER);

				@Override
				public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value,
					int index, boolean isSelected, boolean cellHasFocus) {
					d_label.setText(String.valueOf(value));
					d_label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1,
						UIManager.getColor("Table.gridColor")));
					return d_label;
				}
			});
			// The list model fires no events of its own, so this listener makes the list follow
			// row count changes in the table's model.
			d_table.getModel().addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					revalidate();
					repaint();
				}
			});
		}
	}
}
