package thunderheadeng.gui.table;

import java.text.ParseException;

import javax.swing.table.TableModel;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

/** Helpers for {@link guiTable}s. */
public class guiTableUtil {
	private guiTableUtil() {
	}

	/**
	 * @return an empty table with the given columns, to which the user may add rows
	 */
	public static guiTable fixedColumnTable(String[] names, Class<?>[] types) {
		return fixedColumnTable(names, types, 0, 0, 0);
	}

	/**
	 * @param rows the number of (empty) rows to begin with
	 * @param maxRows the most rows the user may add up to, 0 for no limit
	 * @param rowHeight the height of the rows in pixels, 0 for the look and feel's own
	 * @return a table with the given columns and rows
	 */
	public static guiTable fixedColumnTable(String[] names, Class<?>[] types, int rows, int maxRows,
		int rowHeight) {
		guiDefaultTableModel model = new guiDefaultTableModel(0, 0, true, maxRows, false, names.length);
		model.setColumnIdentifiers(names);
		model.setRowCount(rows);
		for (int i = 0; i < types.length; i++)
			model.setColumnClass(i, types[i]);
		return new guiTable(model, rowHeight);
	}

	/**
	 * @return the number in a cell: a number's value, a quantity's value in its own unit, or
	 *         a text read as a number; 0 for an empty cell or a text that is not a number
	 */
	public static double getDouble(TableModel model, int row, int column) {
		Object value = model.getValueAt(row, column);
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof UnitDouble)
			return ((UnitDouble) value).getValueNoUnit();
		if (value != null) {
			try {
				return Global.parseDouble(value.toString());
			} catch (ParseException e) {
				return 0;
			}
		}
		return 0;
	}
}
