/*
 * Builds a pure translation from the first point to the second; for example, (1,2,0) to (4,6,0)
 * gives a move of (3,4,0).
 */
package eltabex.mv.tools;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.mv.ModelView;
import eltabex.mv.manip.TransformMgr;

import thunderheadeng.scene3d.nativebuffered.ModelScene;

/**
 * Moves the selected objects from a base point to a destination point.
 */
public class TranslateTool extends ATransformTool {
	public TranslateTool(ModelView mv, TransformMgr xformMgr, ModelScene scene, DrawProps props) {
		super(mv, xformMgr, scene, props);
	}

	@Override
	protected int getPointCount() {
		return 2;
	}

	@Override
	protected Matrix4d getTransform(List<Point3d> pts) {
		Vector3d move = new Vector3d();
		move.sub(pts.get(1), pts.get(0));
		Matrix4d xf = new Matrix4d();
		xf.setIdentity();
		// The rotation part stays identity, so shapes keep their orientation and size.
		xf.setTranslation(move);
		return xf;
	}
}
