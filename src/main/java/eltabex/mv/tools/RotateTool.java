package eltabex.mv.tools;

import java.util.List;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.mv.ModelView;
import eltabex.mv.manip.TransformMgr;

import thunderheadeng.scene3d.nativebuffered.ModelScene;

/**
 * Turns the selected objects about an axis through a center point: from the direction of a
 * reference point to that of a target point.
 */
public class RotateTool extends ATransformTool {
	public RotateTool(ModelView mv, TransformMgr xformMgr, ModelScene scene, DrawProps props) {
		super(mv, xformMgr, scene, props);
	}

	@Override
	protected int getPointCount() {
		return 3;
	}

	@Override
	protected Matrix4d getTransform(List<Point3d> pts) {
		Point3d c = pts.get(0);
		Vector3d axis = getAxis();
		Vector3d from = inPlane(pts.get(1), c, axis), to = inPlane(pts.get(2), c, axis);
		if (from.lengthSquared() == 0 || to.lengthSquared() == 0) {
			return null;
		}
		Vector3d cross = new Vector3d();
		cross.cross(from, to);
		double angle = Math.atan2(cross.dot(axis), from.dot(to));

		Matrix4d rot = new Matrix4d();
		rot.set(new AxisAngle4d(axis, angle));
		Matrix4d xf = new Matrix4d();
		xf.setIdentity();
		xf.setTranslation(new Vector3d(c));
		xf.mul(rot);
		Matrix4d back = new Matrix4d();
		back.setIdentity();
		back.setTranslation(new Vector3d(-c.x, -c.y, -c.z));
		xf.mul(back);
		return xf;
	}

	/** The direction from <code>c</code> to <code>p</code>, across <code>axis</code>. */
	private static Vector3d inPlane(Point3d p, Point3d c, Vector3d axis) {
		Vector3d v = new Vector3d();
		v.sub(p, c);
		Vector3d along = new Vector3d(axis);
		along.scale(v.dot(axis));
		v.sub(along);
		return v;
	}
}
