// Stand-in for the maker's polyhedral boolean engine, which is not available. It cannot
// subtract: every subtraction answers null, and callers keep the uncut shape.
package thunderheadeng.geometry.nmt;

/**
 * Boolean operations on polyhedral models.
 */
public final class BooleanOp {
	private BooleanOp() {
	}

	/**
	 * Returns <code>a</code> minus <code>b</code>, or null if the subtraction could not be made.
	 * This stand-in has no boolean engine and always answers null.
	 */
	public static Model subtract(Model a, boolean aIsSolid, Model b, boolean bIsSolid) {
		return null;
	}
}
