package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;

/**
 * The degrees of freedom of a geometry: which transforms it accepts.
 */
public interface IDOF {
	/** Accepts every affine transform. */
	public static final IDOF FREE = new IDOF() {
		public boolean accepts(Matrix4d xf) {
			return true;
		}

		public IDOF restrict(IDOF other) {
			return other;
		}

		public String toString() {
			return "FREE";
		}
	};

	/** Accepts only transforms that map the coordinate axes onto coordinate axes. */
	public static final IDOF ALIGNED = new IDOF() {
		public boolean accepts(Matrix4d xf) {
			return GeomUtil.isAxisAligned(xf);
		}

		public IDOF restrict(IDOF other) {
			return this;
		}

		public String toString() {
			return "ALIGNED";
		}
	};

	public boolean accepts(Matrix4d xf);

	/** Returns the freedom that both this and <code>other</code> allow. */
	public IDOF restrict(IDOF other);
}
