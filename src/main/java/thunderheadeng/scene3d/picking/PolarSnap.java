package thunderheadeng.scene3d.picking;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Snaps to the lines through a basis point that lie in the plane with the given normal at
 * multiples of an angle from a tangent direction, and to the points at the given distances
 * from the basis along them.
 */
public class PolarSnap extends LineSnaps
{
	public PolarSnap(Point3d basis, Vector3d normal, Vector3d tangent, double angle, double[] distances)
	{
		super(linePts(basis, angle), lineDirs(normal, tangent, angle), points(basis, normal, tangent, angle, distances));
	}

	private static int count(double angle)
	{
		// a line covers its opposite direction too
		return Math.max(1, (int)Math.round(Math.PI / angle));
	}

	private static Point3d[] linePts(Point3d basis, double angle)
	{
		Point3d[] pts = new Point3d[count(angle)];
		for (int i = 0; i < pts.length; i++)
			pts[i] = new Point3d(basis);
		return pts;
	}

	private static Vector3d[] lineDirs(Vector3d normal, Vector3d tangent, double angle)
	{
		Vector3d[] dirs = new Vector3d[count(angle)];
		Matrix3d rot = new Matrix3d();
		for (int i = 0; i < dirs.length; i++)
		{
			rot.set(new AxisAngle4d(normal, i * angle));
			dirs[i] = new Vector3d(tangent);
			rot.transform(dirs[i]);
		}
		return dirs;
	}

	private static Point3d[] points(Point3d basis, Vector3d normal, Vector3d tangent, double angle, double[] distances)
	{
		Vector3d[] dirs = lineDirs(normal, tangent, angle);
		Point3d[] pts = new Point3d[dirs.length * 2 * distances.length];
		int k = 0;
		for (Vector3d d : dirs)
		{
			Vector3d u = new Vector3d(d);
			u.normalize();
			for (double dist : distances)
			{
				pts[k] = new Point3d();
				pts[k++].scaleAdd(dist, u, basis);
				pts[k] = new Point3d();
				pts[k++].scaleAdd(-dist, u, basis);
			}
		}
		return pts;
	}
}
