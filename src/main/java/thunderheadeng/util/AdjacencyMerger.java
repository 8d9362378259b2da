package thunderheadeng.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges the neighbouring cells of a grid into rectangles: first runs of cells along each row,
 * then runs of the same columns in consecutive rows.
 */
public class AdjacencyMerger {
	/** The direction in which two cells or rectangles are being merged. */
	public enum Dir {
		/** Neighbours in the same row. */
		HORIZONTAL,
		/** Neighbours in the same columns of consecutive rows. */
		VERTICAL
	}

	/** Decides whether two neighbouring values merge. */
	public interface IMergeQuery<T> {
		/** @return the value of the merged cell, or null if the two do not merge */
		T merge(T val1, T val2, Dir dir);
	}

	private AdjacencyMerger() {
	}

	/**
	 * @param cells the grid, as <code>cells[row][column]</code>
	 * @return the merged rectangles, covering every cell once
	 */
	public static <T> List<MergedCell<T>> mergeCells(T[][] cells, IMergeQuery<T> query) {
		List<MergedCell<T>> done = new ArrayList<>();
		Map<Long, MergedCell<T>> open = new HashMap<>(); // rectangles reaching the previous row, by columns
		for (int y = 0; y < cells.length; y++) {
			Map<Long, MergedCell<T>> next = new HashMap<>();
			for (MergedCell<T> run : rowRuns(cells[y], y, query)) {
				Long key = Long.valueOf(((long) run.x1 << 32) | run.x2);
				MergedCell<T> above = open.remove(key);
				T merged = above == null ? null : query.merge(above.val, run.val, Dir.VERTICAL);
				if (merged != null) {
					above.val = merged;
					above.y2 = y;
					next.put(key, above);
				} else {
					if (above != null)
						done.add(above);
					next.put(key, run);
				}
			}
			done.addAll(open.values());
			open = next;
		}
		done.addAll(open.values());
		return done;
	}

	private static <T> List<MergedCell<T>> rowRuns(T[] row, int y, IMergeQuery<T> query) {
		List<MergedCell<T>> runs = new ArrayList<>();
		MergedCell<T> run = null;
		for (int x = 0; x < row.length; x++) {
			T merged = run == null ? null : query.merge(run.val, row[x], Dir.HORIZONTAL);
			if (merged != null) {
				run.val = merged;
				run.x2 = x;
			} else {
				run = new MergedCell<T>(row[x], x, x, y, y);
				runs.add(run);
			}
		}
		return runs;
	}
}
