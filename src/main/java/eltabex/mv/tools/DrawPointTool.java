/*
 * Each mouse point, whether hover or click, replaces the preview point at index 0. A committed
 * click finishes at once, and reset removes the preview.
 */
package eltabex.mv.tools;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.scene3d.navtools.IToolController;
import thunderheadeng.scene3d.tools.MouseHistory;

/**
 * Draws an object at a point (device, HVAC node, particles): a click places it.
 */
public class DrawPointTool extends ADrawTool {
	private Point d_point = null;

	public DrawPointTool(IToolController ctrl, DrawProps props) {
		super(ctrl, props, DrawProps.GeomSpace.S0D);
	}

	@Override
	public Class<? extends IGeom> getGeomType() {
		return Point.class;
	}

	@Override
	public Point3d getAngledSnapBasis() {
		// Null, so angled snapping has no base point; one click needs none.
		return null;
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		d_point = new Point(p.p);
		fireUpdate(0, d_point, null);
		if (p.committed) {
			finish();
		}
		repaintSurface();
	}

	@Override
	public void finish() {
		fireFinish(d_point != null);
		super.finish();
	}

	@Override
	public void reset() {
		fireRemove(0);
		d_point = null;
		super.reset();
	}
}
