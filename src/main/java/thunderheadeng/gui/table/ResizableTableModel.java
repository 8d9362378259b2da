package thunderheadeng.gui.table;

import javax.swing.table.TableModel;

/** A table model to which rows can be added and from which they can be removed. */
public interface ResizableTableModel extends TableModel {
	/** Inserts a row holding <code>rowData</code> at <code>row</code>. */
	void insertRow(int row, Object[] rowData);

	void removeRow(int row);

	/** @return whether the user may add and remove rows */
	boolean isResizable();
}
