package thunderheadeng.gui.table;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * A table model with a class for each column, and optional limits on its rows (which the
 * user adds and removes) and its columns.
 */
public class guiDefaultTableModel extends DefaultTableModel implements ResizableTableModel {
	private final Map<Integer, Class<?>> d_columnClasses = new HashMap<>();
	private final boolean d_rowsResizable;
	private final int d_maxRows;
	private final boolean d_colsResizable;
	private final int d_maxCols;

	/** An empty model; rows and columns may be added freely. */
	public guiDefaultTableModel() {
		this(0, 0, true, 0, true, 0);
	}

	/**
	 * @param rowsResizable whether the user may add and remove rows
	 * @param maxRows the most rows the user may add up to, 0 for no limit
	 * @param colsResizable whether columns may be added
	 * @param maxCols the most columns, 0 for no limit
	 */
	public guiDefaultTableModel(int rows, int cols, boolean rowsResizable, int maxRows,
		boolean colsResizable, int maxCols) {
		super(rows, cols);
		d_rowsResizable = rowsResizable;
		d_maxRows = maxRows;
		d_colsResizable = colsResizable;
		d_maxCols = maxCols;
	}

	public void setColumnClass(int column, Class<?> type) {
		d_columnClasses.put(column, type);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		Class<?> type = d_columnClasses.get(column);
		return type != null ? type : super.getColumnClass(column);
	}

	/** Sets a cell's value; a row past the last one is added, with the empty rows before it. */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if (row >= getRowCount())
			setRowCount(row + 1);
		super.setValueAt(value, row, column);
	}

	@Override
	public boolean isResizable() {
		return d_rowsResizable;
	}

	/** @return the most rows the user may add up to, 0 for no limit */
	int getMaxRows() {
		return d_maxRows;
	}

	/** @throws IllegalStateException if the model's columns are fixed or at their limit */
	@Override
	@SuppressWarnings("rawtypes")
	public void addColumn(Object columnName, Vector columnData) {
		if (!d_colsResizable || (d_maxCols > 0 && getColumnCount() >= d_maxCols))
			throw new IllegalStateException("No more columns may be added to this table.");
		super.addColumn(columnName, columnData);
	}
}
