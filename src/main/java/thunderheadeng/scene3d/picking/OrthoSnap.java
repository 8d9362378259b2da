package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Snaps to the three axis-parallel lines through a basis point.
 */
public class OrthoSnap extends LineSnaps
{
	public OrthoSnap(Point3d basis)
	{
		super(new Point3d[] { basis, basis, basis },
			new Vector3d[] { new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1) },
			new Point3d[0]);
	}
}
