/*
 * Shared geometry with no primitives: explode adds nothing, bounds come back unchanged, and
 * transforms return the same instance.
 */
package thunderheadeng.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;

import thunderheadeng.geometry.AABox;

/**
 * The geometry with no primitives.
 */
public final class EmptyGeom implements IGeom {
	static final long serialVersionUID = 1L;

	public static final EmptyGeom INSTANCE = new EmptyGeom();

	private EmptyGeom() {
	}

	/**
	 * Deserialization returns INSTANCE, so no second copy appears after a round trip.
	 */
	private Object readResolve() {
		return INSTANCE;
	}

	public void explode(int types, List<? super IPrimitive> out) {
	}

	public int getNumPrims(int types) {
		return 0;
	}

	public AABox getBoundingBox(AABox box) {
		return box;
	}

	public boolean isShell() {
		return true;
	}

	public IGeom transform(Matrix4d xf, XformOp op) {
		return this;
	}

	public String toString() {
		return "EmptyGeom";
	}
}
