/*
 * Rebuilds the measured path from the whole mouse history at every point. The segments are drawn
 * as one yellow group in display slot 0, and the last and total lengths feed the status message.
 */
package eltabex.mv.tools;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.UniformProps;
import thunderheadeng.scene3d.tools.MouseHistory;

/**
 * Measures distances: each click adds a point; the status shows the length of the last
 * segment and of the whole path. Clicking the last point again starts a new path.
 */
public class MeasureTool extends ADrawTool {
	private static final UniformProps s_lineProps = new UniformProps(new IPrimProps.Edge(Color.YELLOW, 2.0, IPrimProps.DEF_STIPPLE, 0));

	private double d_last = 0.0;
	private double d_total = 0.0;

	public MeasureTool(ModelView mv, DrawProps props) {
		super(mv, props, DrawProps.GeomSpace.S1D);
	}

	@Override
	public Class<? extends IGeom> getGeomType() {
		return LineSeg.class;
	}

	/** Measured points stay where they snap. */
	@Override
	protected boolean getSnapToWorkingPlane() {
		return false;
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		List<Point3d> pts = h.getAllPoints();
		int n = pts.size();
		// A committed point equal to the one before it (within 1e-9) ends the path. After clicks
		// A, B, then B again, n is 3 and pts[1] equals p.
		if (p.committed && n >= 2 && pts.get(n - 2).epsilonEquals(p.p, 1e-9)) {
			finish();
			return;
		}
		List<IGeom> segs = new ArrayList<IGeom>();
		// Lengths are recomputed from scratch. For points (0,0,0), (3,4,0) and (3,4,12) the
		// segments are 5 and 12, so d_last is 12 and d_total 17.
		d_total = 0.0;
		d_last = 0.0;
		for (int i = 1; i < n; i++) {
			segs.add(new LineSeg(pts.get(i - 1), pts.get(i)));
			d_last = pts.get(i - 1).distance(pts.get(i));
			d_total += d_last;
		}
		// With fewer than two points there is no segment, and the display slot is removed.
		if (segs.isEmpty()) {
			fireRemove(0);
		} else {
			fireUpdate(0, GeomUtil.group(segs), s_lineProps);
		}
		repaintSurface();
	}

	@Override
	protected String getStatusMessage() {
		return String.format(Intl.intl("Distance: %1$s, Total: %2$s"), toString(d_last), toString(d_total));
	}

	@Override
	public void finish() {
		// The finish event is sent before the base class finishes the tool.
		fireFinish(false);
		super.finish();
	}

	@Override
	public void reset() {
		fireRemove(0);
		d_last = 0.0;
		d_total = 0.0;
		super.reset();
	}
}
