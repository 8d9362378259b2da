package eltabex.mv.tools;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.mv.ModelView;
import eltabex.mv.manip.TransformMgr;

import thunderheadeng.scene3d.nativebuffered.ModelScene;

/**
 * Mirrors the selected objects in the plane through two points that holds the vertical (in a
 * 2D view, the line of sight).
 */
public class MirrorTool extends ATransformTool {
	public MirrorTool(ModelView mv, TransformMgr xformMgr, ModelScene scene, DrawProps props) {
		super(mv, xformMgr, scene, props);
	}

	@Override
	protected int getPointCount() {
		return 2;
	}

	@Override
	protected Matrix4d getTransform(List<Point3d> pts) {
		Point3d a = pts.get(0);
		Vector3d line = new Vector3d();
		line.sub(pts.get(1), a);
		Vector3d m = new Vector3d();
		m.cross(line, getAxis());
		if (m.lengthSquared() == 0) {
			return null;
		}
		m.normalize();
		// x' = x - 2 ((x - a) . m) m
		double d = 2.0 * m.dot(new Vector3d(a));
		double[] n = { m.x, m.y, m.z };
		Matrix4d xf = new Matrix4d();
		xf.setIdentity();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				xf.setElement(r, c, ((r == c) ? 1.0 : 0.0) - 2.0 * n[r] * n[c]);
			}
			xf.setElement(r, 3, d * n[r]);
		}
		return xf;
	}
}
