package thunderheadeng.util;

/**
 * A rectangle of cells of a grid, columns <code>x1..x2</code> and rows <code>y1..y2</code>
 * (inclusive), that {@link AdjacencyMerger} merged into one with the value <code>val</code>.
 */
public class MergedCell<T> {
	public T val;
	public int x1, x2, y1, y2;

	public MergedCell(T val, int x1, int x2, int y1, int y2) {
		this.val = val;
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}
}
