package thunderheadeng.scene3d.picking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.util.Pair;

/**
 * Snapping guides made of unbounded lines and points: picks report the point of each line
 * nearest the ray (EDGE) and each point (VERTEX) as infinite hits; as a constraint it keeps
 * points on the nearest line. Guides are not selectable.
 */
class LineSnaps implements IPickable, ISnapConstraint
{
	private final Point3d[] d_linePts;
	private final Vector3d[] d_lineDirs;
	private final Point3d[] d_points;

	LineSnaps(Point3d[] linePts, Vector3d[] lineDirs, Point3d[] points)
	{
		d_linePts = linePts;
		d_lineDirs = lineDirs;
		d_points = points;
	}

	public AABox getBounds()
	{
		return new AABox(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
			Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	}

	public void getAll(IBoxCollector coll, IIsectFilter filter)
	{
		// guides are never selected
	}

	public void pickBox(IBoxCollector coll, IIsectFilter filter, ConvexHull hull)
	{
		// guides are never selected
	}

	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Point3d origin, Point3d end, Vector3d dir,
		ITest<AABox> boxTest)
	{
		if (!filter.acceptPickObject(this))
			return;
		if (filter.acceptGeomType(this, GeomType.EDGE))
		{
			for (int i = 0; i < d_linePts.length; i++)
			{
				Pair<Point3d, Point3d> c = LineConstraint.closest(origin, dir, d_linePts[i], d_lineDirs[i]);
				if (c != null)
					coll.addInfinite(this, c.v2, GeomType.EDGE, null);
			}
		}
		if (filter.acceptGeomType(this, GeomType.VERTEX))
		{
			for (Point3d p : d_points)
				coll.addInfinite(this, new Point3d(p), GeomType.VERTEX, null);
		}
	}

	/** The projection of <code>in</code> on the nearest line. */
	public Point3d snapPoint(Point3d in)
	{
		Point3d best = null;
		for (int i = 0; i < d_linePts.length; i++)
		{
			Point3d p = new LineConstraint(d_linePts[i], d_lineDirs[i]).snapPoint(in);
			if (p != null && (best == null || p.distanceSquared(in) < best.distanceSquared(in)))
				best = p;
		}
		return best;
	}

	/** The nearest points of the ray and the line that comes nearest it. */
	public Pair<Point3d, Point3d> snapRay(Point3d o, Vector3d n)
	{
		Pair<Point3d, Point3d> best = null;
		for (int i = 0; i < d_linePts.length; i++)
		{
			Pair<Point3d, Point3d> c = LineConstraint.closest(o, n, d_linePts[i], d_lineDirs[i]);
			if (c != null && (best == null || c.v1.distanceSquared(c.v2) < best.v1.distanceSquared(best.v2)))
				best = c;
		}
		return best;
	}

	public ISnapConstraint transform(Matrix4d T)
	{
		Point3d[] linePts = new Point3d[d_linePts.length];
		Vector3d[] lineDirs = new Vector3d[d_lineDirs.length];
		Point3d[] points = new Point3d[d_points.length];
		for (int i = 0; i < linePts.length; i++)
		{
			linePts[i] = new Point3d(d_linePts[i]);
			T.transform(linePts[i]);
			lineDirs[i] = new Vector3d(d_lineDirs[i]);
			T.transform(lineDirs[i]);
		}
		for (int i = 0; i < points.length; i++)
		{
			points[i] = new Point3d(d_points[i]);
			T.transform(points[i]);
		}
		return new LineSnaps(linePts, lineDirs, points);
	}
}
