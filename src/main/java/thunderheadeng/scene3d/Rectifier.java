package thunderheadeng.scene3d;

import javax.vecmath.Point3d;

/**
 * Puts box corners in order.
 */
public class Rectifier
{
	/** Swaps coordinates between the two corners so that each of <code>min</code>'s is the smaller. */
	public static void rectify(Point3d min, Point3d max)
	{
		if (min.x > max.x)
		{
			double t = min.x;
			min.x = max.x;
			max.x = t;
		}
		if (min.y > max.y)
		{
			double t = min.y;
			min.y = max.y;
			max.y = t;
		}
		if (min.z > max.z)
		{
			double t = min.z;
			min.z = max.z;
			max.z = t;
		}
	}
}
