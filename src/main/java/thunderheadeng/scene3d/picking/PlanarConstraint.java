package thunderheadeng.scene3d.picking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Inter3D;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.util.Pair;

/**
 * Keeps points on a plane.
 */
public class PlanarConstraint implements ISnapConstraint
{
	private final Plane3d d_plane;

	public PlanarConstraint(Plane3d plane)
	{
		d_plane = plane;
	}

	/** The projection of <code>in</code> onto the plane. */
	public Point3d snapPoint(Point3d in)
	{
		Vector3d n = d_plane.getNormal();
		double len2 = n.lengthSquared();
		if (len2 == 0)
			return null;
		Point3d p = new Point3d();
		p.scaleAdd(-d_plane.dot(in) / len2, n, in);
		return p;
	}

	/** Where the ray meets the plane; null if it runs parallel to it or points away. */
	public Pair<Point3d, Point3d> snapRay(Point3d o, Vector3d n)
	{
		Point3d p = Inter3D.linePlaneIntersection(o, n, d_plane, 1e-9);
		if (p == null || (p.x - o.x) * n.x + (p.y - o.y) * n.y + (p.z - o.z) * n.z < 0)
			return null;
		return new Pair<Point3d, Point3d>(p, new Point3d(p));
	}

	public ISnapConstraint transform(Matrix4d T)
	{
		Vector3d n = d_plane.getNormal();
		Point3d p0 = new Point3d(n);
		p0.scale(-d_plane.w / n.lengthSquared());
		T.transform(p0);
		Matrix4d nt = new Matrix4d(T);
		nt.invert();
		nt.transpose();
		nt.transform(n);
		return new PlanarConstraint(new Plane3d(n, p0));
	}
}
