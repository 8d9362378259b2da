package eltabex.domain.rasterization;

import java.io.Serializable;

/**
 * The model's settings for writing geometry that is not a box to FDS. Values are immutable;
 * the setters return changed copies.
 */
public final class RasterizationOptions implements Serializable {
	static final long serialVersionUID = 1L;

	/** Blocks merged, no immersed boundaries. */
	public static final RasterizationOptions DEFAULT = new RasterizationOptions(true, false);

	/** True to merge neighbouring filled cells with the same face properties into larger blocks. */
	public final boolean mergeBlocks;
	/**
	 * True to leave angled geometry to FDS's immersed boundary method rather than write it as
	 * blocks; holes are still written as blocks.
	 */
	public final boolean immersedBoundary;

	public RasterizationOptions(boolean mergeBlocks, boolean immersedBoundary) {
		this.mergeBlocks = mergeBlocks;
		this.immersedBoundary = immersedBoundary;
	}

	public RasterizationOptions setMergeBlocks(boolean val) {
		return new RasterizationOptions(val, immersedBoundary);
	}

	public RasterizationOptions setImmersedBoundary(boolean val) {
		return new RasterizationOptions(mergeBlocks, val);
	}

	public boolean equals(Object o) {
		return o instanceof RasterizationOptions && ((RasterizationOptions)o).mergeBlocks == mergeBlocks
			&& ((RasterizationOptions)o).immersedBoundary == immersedBoundary;
	}

	public int hashCode() {
		return (mergeBlocks ? 2 : 0) + (immersedBoundary ? 1 : 0);
	}
}
