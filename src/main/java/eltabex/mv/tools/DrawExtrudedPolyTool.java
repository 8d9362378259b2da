/*
 * Builds a slab preview from the committed clicks plus the current point. With three or more
 * points it sends an ExtrudedPoly as item 0; otherwise it removes item 0. A current point within
 * 1e-9 of the first or last committed point is not added, and if that point is committed it ends
 * the tool. finish reports whether a slab exists, and reset clears the preview.
 */
package eltabex.mv.tools;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.geom.Geometry;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.objs.ExtrudedPoly;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Polygon;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.scene3d.tools.MouseHistory;

/**
 * Draws a slab: a polygon, extruded by the drawing thickness (upward, or toward the camera in
 * a 2D view). Clicking the first or the last point again closes the polygon.
 */
public class DrawExtrudedPolyTool extends ADrawTool {
	private ExtrudedPoly d_slab = null;

	public DrawExtrudedPolyTool(ModelView mv, DrawProps props) {
		super(mv, props, DrawProps.GeomSpace.S3D);
	}

	@Override
	public Class<? extends IGeom> getGeomType() {
		return ExtrudedPoly.class;
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		List<Point3d> pts = new ArrayList<Point3d>();
		for (MouseHistory.Point hp : h.getHistory()) {
			// Skipping p stops the current point from being counted twice when it is already
			// committed.
			if (hp.committed && hp != p) {
				pts.add(hp.p);
			}
		}
		// Example: with committed points (0,0), (1,0) and (1,1), a click at (0,0) matches the
		// first point, so the polygon keeps three points and closes.
		boolean closing = !pts.isEmpty() && (pts.get(0).epsilonEquals(p.p, 1e-9) || pts.get(pts.size() - 1).epsilonEquals(p.p, 1e-9));
		if (!closing) {
			pts.add(p.p);
		}
		d_slab = (pts.size() >= 3) ? new ExtrudedPoly(new Polygon(new Point3d[][] { pts.toArray(new Point3d[pts.size()]) }), getExtrusion()) : null;
		if (d_slab != null) {
			fireUpdate(0, d_slab, null);
		} else {
			fireRemove(0);
		}
		if (closing && p.committed) {
			finish();
		}
		repaintSurface();
	}

	private Vector3d getExtrusion() {
		// The thickness is in model length units; in an orthographic view the slab grows against
		// the view vector, toward the camera.
		double thick = getProps().get(DrawProps.THICKNESS).getValue(Geometry.LU);
		if (getView().getCamera() instanceof OrthoCamera) {
			Vector3d dir = getView().getCamera().getViewVector();
			dir.normalize();
			dir.scale(-thick);
			return dir;
		}
		return new Vector3d(0, 0, thick);
	}

	@Override
	public void finish() {
		fireFinish(d_slab != null);
		super.finish();
	}

	@Override
	public void reset() {
		fireRemove(0);
		d_slab = null;
		super.reset();
	}
}
