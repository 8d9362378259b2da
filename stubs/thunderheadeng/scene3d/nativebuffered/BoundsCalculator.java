/*
 * Stand-in for the bounds calculator of the native 3D renderer.
 */
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;

/**
 * Adds up the bounds of visible scene objects; unbounded objects (grids) are left out.
 */
public class BoundsCalculator
{
	private final AABox d_bounds = new AABox();

	public void add(ModelScene scene)
	{
		for (Object3D o : scene.getRenderableObjects())
			add(o);
	}

	public void add(Object3D... objs)
	{
		for (Object3D o : objs)
		{
			if (!o.isVisible())
				continue;
			AABox b = o.getBounds();
			if (!b.isEmpty() && finite(b.getMin()) && finite(b.getMax()))
				d_bounds.add(b);
		}
	}

	/** The bounds added so far: empty if none. */
	public AABox getBounds()
	{
		return new AABox(d_bounds);
	}

	private static boolean finite(Point3d p)
	{
		return Double.isFinite(p.x) && Double.isFinite(p.y) && Double.isFinite(p.z);
	}
}
