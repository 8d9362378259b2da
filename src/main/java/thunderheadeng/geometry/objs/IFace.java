package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Plane3d;

/**
 * A planar face primitive.
 */
public interface IFace extends IPrimitive {
	/** Where a point lies relative to a face. */
	public enum PointClassify {
		INSIDE(true),
		ON_BOUNDARY(true),
		OUTSIDE(false);

		/** True if the point is on the face (inside it or on its boundary). */
		public final boolean positive;

		private PointClassify(boolean positive) {
			this.positive = positive;
		}
	}

	/** Returns a new unit vector normal to the face, pointing out of its front side. */
	public Vector3d getNormal();

	/** The face's plane, with the face's normal. */
	public Plane3d getPlane();

	/**
	 * Classifies <code>p</code> against the face: a point farther than <code>tol</code> from the
	 * face's plane is outside it.
	 */
	public PointClassify classify(Point3d p, double tol);

	/** Returns the projection of <code>p</code> onto the face's plane. */
	public Point3d project(Point3d p);
}
