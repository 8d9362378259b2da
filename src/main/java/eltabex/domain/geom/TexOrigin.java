package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;

/**
 * Where the textures of an object's faces start (FDS TEXTURE_ORIGIN): a point of the world, or
 * an offset from the low corner of the object's bounds, so that the texture moves with the
 * object. {@link #DEF_WORLD} stands for the model's own texture origin.
 */
public final class TexOrigin implements Serializable {
	static final long serialVersionUID = 1L;

	/** The model's texture origin: the world origin, no offset. */
	public static final TexOrigin DEF_WORLD = new TexOrigin(false, new Point3d());

	/** True if the origin is measured from the low corner of the object's bounds. */
	public final boolean relative;

	private final Point3d d_offset;

	/**
	 * @param relative whether <code>offset</code> is measured from the object's bounds rather
	 *   than from the world origin
	 */
	public TexOrigin(boolean relative, Point3d offset) {
		this.relative = relative;
		d_offset = new Point3d(offset);
	}

	public static TexOrigin defaultWorld() {
		return DEF_WORLD;
	}

	/** Returns a copy of the offset from the world origin or from the object's bounds. */
	public Point3d getOffset() {
		return new Point3d(d_offset);
	}

	/** Returns the texture origin, in world coordinates, for an object of geometry <code>geom</code>. */
	public Point3d getOrigin(IGeom geom) {
		Point3d origin = new Point3d(d_offset);
		if (relative) {
			AABox box = geom.getBoundingBox(new AABox());
			if (!box.isEmpty())
				origin.add(box.getMin());
		}
		return origin;
	}

	public boolean equals(Object o) {
		return o instanceof TexOrigin && ((TexOrigin)o).relative == relative
			&& ((TexOrigin)o).d_offset.equals(d_offset);
	}

	public int hashCode() {
		return d_offset.hashCode() * 2 + (relative ? 1 : 0);
	}

	private Object readResolve() {
		return equals(DEF_WORLD) ? DEF_WORLD : this;
	}
}
