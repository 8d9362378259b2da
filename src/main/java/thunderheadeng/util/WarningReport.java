package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The warnings collected while doing some work, shown as a table: one row per warning, one
 * column per piece of warning information.
 */
public class WarningReport<W extends Warning> extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final Class<W> d_type;
	private final Class<?>[] d_infoTypes;
	private final String[] d_labels;
	private final int d_firstInfo;
	private final List<W> d_warnings = new ArrayList<>();

	/**
	 * @param type the type of the warnings
	 * @param infoTypes the types of the warnings' pieces of information
	 * @param labels the column titles
	 * @param firstInfo the piece of information shown in the first column; the columns that
	 * follow show the pieces after it
	 */
	public WarningReport(Class<W> type, Class<?>[] infoTypes, String[] labels, int firstInfo) {
		d_type = type;
		d_infoTypes = infoTypes;
		d_labels = labels;
		d_firstInfo = firstInfo;
	}

	public void addWarning(W w) {
		d_warnings.add(d_type.cast(w));
		fireTableRowsInserted(d_warnings.size() - 1, d_warnings.size() - 1);
	}

	public List<W> getWarnings() {
		return Collections.unmodifiableList(d_warnings);
	}

	public boolean isEmpty() {
		return d_warnings.isEmpty();
	}

	@Override public int getRowCount() { return d_warnings.size(); }
	@Override public int getColumnCount() { return d_labels.length; }
	@Override public String getColumnName(int col) { return d_labels[col]; }
	@Override public Class<?> getColumnClass(int col) { return d_infoTypes[d_firstInfo + col]; }

	@Override
	public Object getValueAt(int row, int col) {
		return d_warnings.get(row).getWarningInfo(d_firstInfo + col);
	}
}
