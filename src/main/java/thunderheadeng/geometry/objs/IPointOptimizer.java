package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/**
 * Replaces points by shared instances, so that equal points across geometries are one
 * object (see {@link IGeom#optimize(IPointOptimizer)}).
 */
public interface IPointOptimizer {
	/** Returns the shared point equal to <code>p</code> (<code>p</code> itself if it is new). */
	public Point3d optimize(Point3d p);
}
