package eltabex.mv.tools;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.Grid;
import eltabex.geom.Geometry;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.PlanarSurface;
import thunderheadeng.scene3d.tools.MouseHistory;

/**
 * Draws an axis plane through a point (a slice, a mesh split): a click places it. Its axis is
 * the tool's AXIS if set, else the one the chooser picks.
 */
public class DrawPlaneGeomTool extends ADrawTool {
	private final boolean d_selectedMeshesOnly;
	private final boolean d_snapToMeshLines;
	private final MeshAutoAxisChooser d_chooser;
	private PlanarSurface d_plane = null;

	/**
	 * @param selectedMeshesOnly whether the plane must pass through a selected mesh
	 * @param snapToMeshLines whether the plane moves onto the nearest mesh line
	 */
	public DrawPlaneGeomTool(ModelView mv, DrawProps props, boolean selectedMeshesOnly, boolean snapToMeshLines,
			MeshAutoAxisChooser chooser) {
		super(mv, props, DrawProps.GeomSpace.S2D);
		d_selectedMeshesOnly = selectedMeshesOnly;
		d_snapToMeshLines = snapToMeshLines;
		d_chooser = chooser;
	}

	@Override
	public Class<? extends IGeom> getGeomType() {
		return PlanarSurface.class;
	}

	@Override
	public Point3d getAngledSnapBasis() {
		return null;
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		Geometry.Axis fixed = getProps().get(DrawProps.AXIS);
		Vector3d view = getView().getCamera().getViewVector();
		int axis = (fixed != null) ? fixed.ordinal() : d_chooser.chooseAxis(p.p, view);
		double[] pt = new double[3];
		p.p.get(pt);
		double pos = d_snapToMeshLines ? d_chooser.snap(axis, pt[axis]) : pt[axis];
		double[] n = new double[3];
		n[axis] = 1.0;
		d_plane = new PlanarSurface(new Plane3d(n[0], n[1], n[2], -pos));
		if (d_selectedMeshesOnly && !crossesSelectedMesh(axis, pos)) {
			d_plane = null;
		}
		if (d_plane != null) {
			fireUpdate(0, d_plane, null);
		} else {
			fireRemove(0);
		}
		if (p.committed) {
			finish();
		}
		repaintSurface();
	}

	private boolean crossesSelectedMesh(int axis, double pos) {
		for (Grid g : getProps().d_mediator.getSelectionModel().flatten(Grid.class)) {
			AABox b = g.getBounds();
			double[] lo = { b.getMinX(), b.getMinY(), b.getMinZ() }, hi = { b.getMaxX(), b.getMaxY(), b.getMaxZ() };
			if (pos > lo[axis] && pos < hi[axis]) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void finish() {
		fireFinish(d_plane != null);
		super.finish();
	}

	@Override
	public void reset() {
		fireRemove(0);
		d_plane = null;
		super.reset();
	}
}
