package thunderheadeng.scene3d.picking;

/**
 * How close a picked point is to the pick ray: <code>t</code> is its parameter along the ray
 * (depth), <code>dist</code> its distance off the ray. Nearer along the ray comes first,
 * then nearer to the ray.
 */
public class RayPointProx implements Comparable<RayPointProx>
{
	public final double t;
	public final double dist;

	public RayPointProx(double t, double dist)
	{
		this.t = t;
		this.dist = dist;
	}

	public int compareTo(RayPointProx o)
	{
		int c = Double.compare(t, o.t);
		return c != 0 ? c : Double.compare(dist, o.dist);
	}

	public String toString()
	{
		return "t=" + t + " dist=" + dist;
	}
}
