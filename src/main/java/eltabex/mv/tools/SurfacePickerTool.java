/*
 * Each committed click on a face of a surface object finds which of the object's faces holds the
 * hit point and picks that face's surface and color. It writes them into every target property set
 * as this tool's SPECIFY_SURFACE and SPECIFY_COLOR say. The click history is then reset, so each
 * click stands alone.
 */
package eltabex.mv.tools;

import java.awt.Color;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.ISurfObj;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.picking.DefaultFilter;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.scene3d.picking.IsectInfo;
import thunderheadeng.scene3d.tools.MouseHistory;
import thunderheadeng.util.Pair;

/**
 * An eye dropper: a click on a face takes its surface and color (as the tool's properties
 * say) into the properties of the drawing tools.
 */
public class SurfacePickerTool extends APyroTool {
	private final FaceCache d_faces;
	private final DrawProps[] d_targets;

	public SurfacePickerTool(PyroMod domain, ModelView mv, DrawProps props, DrawProps... targets) {
		super(mv, props);
		d_faces = new FaceCache(domain);
		// Cloned so later changes to the caller's array do not change the targets.
		d_targets = targets.clone();
	}

	@Override
	public Point3d getAngledSnapBasis() {
		return null;
	}

	@Override
	protected Pair<SnapMode, IIsectFilter> getSnapInfo() {
		// Only faces of surface objects can be picked, so the cast in pick holds.
		return new Pair<SnapMode, IIsectFilter>(SnapMode.FILTERED_ONE_PASS, new DefaultFilter(ISurfObj.class, GeomType.FACE));
	}

	@Override
	public ISnapConstraint getSnapConstraint() {
		return null;
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		if (!p.committed) {
			return;
		}
		if (!p.snap.snaps.isEmpty()) {
			pick(p.snap.snaps.get(0));
		}
		getClickHistory().reset();
	}

	private void pick(IsectInfo info) {
		ISurfObj obj = (ISurfObj) info.obj;
		IFace[] faces = d_faces.getFaces(obj);
		// Face 0 is used when no face is found to hold the point.
		int ix = 0;
		for (int i = 0; i < faces.length; i++) {
			Point3d proj = faces[i].project(info.isectPoint);
			// A face holds the point when projecting it onto the face moves it less than 1e-6 and
			// the projection classifies as positive on the face.
			if (proj.epsilonEquals(info.isectPoint, 1e-6) && faces[i].classify(proj, 1e-6).positive) {
				ix = i;
				break;
			}
		}
		Surface[] surfs = obj.getSurfaces();
		Color[] colors = obj.getColors();
		// A single surface or color serves every face, and an empty color list gives null, the
		// default color.
		Surface surf = (surfs.length == 1) ? surfs[0] : surfs[ix];
		Color color = (colors.length == 0) ? null : (colors.length == 1) ? colors[0] : colors[ix];
		boolean takeSurf = getProps().get(DrawProps.SPECIFY_SURFACE);
		boolean takeColor = getProps().get(DrawProps.SPECIFY_COLOR);
		for (DrawProps target : d_targets) {
			if (takeSurf) {
				target.set(DrawProps.SURFACE, surf);
			}
			if (takeColor) {
				target.set(DrawProps.COLOR, color);
			}
		}
	}
}
