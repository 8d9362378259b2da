package thunderheadeng.scene3d.picking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.util.Pair;

/**
 * Keeps points on the line through a point along a direction.
 */
public class LineConstraint implements ISnapConstraint
{
	private final Point3d d_pt;
	private final Vector3d d_dir;

	public LineConstraint(Point3d pt, Vector3d dir)
	{
		d_pt = new Point3d(pt);
		d_dir = new Vector3d(dir);
	}

	/** The projection of <code>in</code> onto the line. */
	public Point3d snapPoint(Point3d in)
	{
		double len2 = d_dir.lengthSquared();
		if (len2 == 0)
			return null;
		Point3d p = new Point3d();
		p.scaleAdd(((in.x - d_pt.x) * d_dir.x + (in.y - d_pt.y) * d_dir.y + (in.z - d_pt.z) * d_dir.z) / len2, d_dir, d_pt);
		return p;
	}

	public Pair<Point3d, Point3d> snapRay(Point3d o, Vector3d n)
	{
		return closest(o, n, d_pt, d_dir);
	}

	public ISnapConstraint transform(Matrix4d T)
	{
		Point3d p = new Point3d(d_pt);
		T.transform(p);
		Vector3d d = new Vector3d(d_dir);
		T.transform(d);
		return new LineConstraint(p, d);
	}

	/**
	 * The nearest points of the ray from <code>o</code> along <code>n</code> and the line through
	 * <code>p</code> along <code>d</code>: on the ray, then on the line. Null if they run parallel or
	 * the nearest point lies behind the ray's start.
	 */
	static Pair<Point3d, Point3d> closest(Point3d o, Vector3d n, Point3d p, Vector3d d)
	{
		double wx = o.x - p.x, wy = o.y - p.y, wz = o.z - p.z;
		double a = n.dot(n), b = n.dot(d), c = d.dot(d);
		double e = d.x * wx + d.y * wy + d.z * wz;
		double f = n.x * wx + n.y * wy + n.z * wz;
		double den = a * c - b * b;
		if (den <= 1e-12 * a * c)
			return null;
		double s = (b * e - c * f) / den;
		double t = (a * e - b * f) / den;
		if (s < 0)
			return null;
		Point3d onRay = new Point3d();
		onRay.scaleAdd(s, n, o);
		Point3d onLine = new Point3d();
		onLine.scaleAdd(t, d, p);
		return new Pair<Point3d, Point3d>(onRay, onLine);
	}
}
