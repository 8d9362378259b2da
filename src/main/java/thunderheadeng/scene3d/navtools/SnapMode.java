package thunderheadeng.scene3d.navtools;

/**
 * How a cursor tool snaps the cursor to the geometry under it.
 */
public enum SnapMode
{
	/** No snapping: points come from the tool's constraint only. */
	NONE,
	/** Snap to any geometry. */
	ANY,
	/** Snap only to what the tool's filter accepts. */
	FILTERED_ONE_PASS,
	/** Snap to what the tool's filter accepts; where that finds nothing, to any geometry. */
	FILTERED_TWO_PASS
}
