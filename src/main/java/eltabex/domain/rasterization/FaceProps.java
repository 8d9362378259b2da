package eltabex.domain.rasterization;

import java.awt.Color;

import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.util.theUtil;

/**
 * What a face of a block made by rasterization carries: the surface (none for holes) and the
 * color (null for the surface's own).
 */
public class FaceProps {
	public final Surface surface;
	public final Color color;

	/** A face with a color only, as the faces of holes. */
	public FaceProps(Color color) {
		this(null, color);
	}

	public FaceProps(Surface surface, Color color) {
		this.surface = surface;
		this.color = color;
	}

	public boolean equals(Object o) {
		return o instanceof FaceProps && ((FaceProps)o).surface == surface
			&& theUtil.equal(((FaceProps)o).color, color);
	}

	public int hashCode() {
		return System.identityHashCode(surface) * 31 + (color == null ? 0 : color.hashCode());
	}
}
