package thunderheadeng.scene3d.picking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.util.Pair;

/**
 * Limits picked points to a set of points (a plane, a line, ...).
 */
public interface ISnapConstraint
{
	/** The allowed point nearest <code>in</code>, or null if there is none. */
	public Point3d snapPoint(Point3d in);

	/**
	 * Where the ray from <code>o</code> along <code>n</code> comes nearest the allowed points:
	 * the point on the ray and the allowed point; null if nowhere.
	 */
	public Pair<Point3d, Point3d> snapRay(Point3d o, Vector3d n);

	/** This constraint moved by <code>T</code>. */
	public ISnapConstraint transform(Matrix4d T);
}
