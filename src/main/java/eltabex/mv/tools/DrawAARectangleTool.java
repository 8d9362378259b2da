package eltabex.mv.tools;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.navtools.IToolController;
import thunderheadeng.scene3d.picking.IsectInfo;
import thunderheadeng.scene3d.tools.MouseHistory;

/**
 * Draws an axis-aligned rectangle (a vent) from two corners, in the plane of the face the
 * first corner snapped to, or facing the camera where it snapped to none.
 */
public class DrawAARectangleTool extends ADrawTool {
	private AARectangle d_rect = null;

	public DrawAARectangleTool(IToolController ctrl, DrawProps props) {
		super(ctrl, props, DrawProps.GeomSpace.S2D);
	}

	@Override
	public Class<? extends IGeom> getGeomType() {
		return AARectangle.class;
	}

	/** Rectangles lie on the faces they snap to, wherever those are. */
	@Override
	protected boolean getSnapToWorkingPlane() {
		return false;
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		if (h.size() < 2) {
			d_rect = null;
			fireRemove(0);
			return;
		}
		MouseHistory.Point first = h.getHistory().getFirst();
		double[] a = new double[3], b = new double[3];
		first.p.get(a);
		p.p.get(b);
		int axis = getPlaneAxis(first);
		b[axis] = a[axis];
		d_rect = AARectangle.construct(new Point3d(a), new Point3d(b));
		if (d_rect != null) {
			fireUpdate(0, d_rect, null);
		} else {
			fireRemove(0);
		}
		if (p.committed) {
			finish();
		}
		repaintSurface();
	}

	/** The axis the rectangle faces: that of the snapped face, else the view's. */
	private int getPlaneAxis(MouseHistory.Point first) {
		for (IsectInfo i : first.snap.snaps) {
			if (i.prim instanceof IFace) {
				return Util3D.getClosestAxis(((IFace) i.prim).getNormal());
			}
		}
		Vector3d view = getView().getCamera().getViewVector();
		return Util3D.getClosestAxis(view);
	}

	@Override
	public void finish() {
		fireFinish(d_rect != null);
		super.finish();
	}

	@Override
	public void reset() {
		fireRemove(0);
		d_rect = null;
		super.reset();
	}
}
