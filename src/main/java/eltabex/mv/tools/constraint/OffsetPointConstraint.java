package eltabex.mv.tools.constraint;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.util.Pair;

/**
 * Moves snapped points by a fixed offset. Where the cursor snaps to nothing, the point is
 * taken where the pick ray meets the base constraint.
 */
public class OffsetPointConstraint implements ISnapConstraint {
	private final ISnapConstraint d_base;
	private final Vector3d d_offset;

	public OffsetPointConstraint(ISnapConstraint base, Vector3d offset) {
		d_base = base;
		d_offset = new Vector3d(offset);
	}

	@Override
	public Point3d snapPoint(Point3d in) {
		Point3d p = new Point3d(in);
		p.add(d_offset);
		return p;
	}

	@Override
	public Pair<Point3d, Point3d> snapRay(Point3d o, Vector3d n) {
		return d_base.snapRay(o, n);
	}

	@Override
	public ISnapConstraint transform(Matrix4d T) {
		Vector3d offset = new Vector3d(d_offset);
		T.transform(offset);
		return new OffsetPointConstraint(d_base.transform(T), offset);
	}
}
