package eltabex.mv.tools;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.GenericGeomSrc;
import eltabex.mv.ModelView;
import eltabex.mv.manip.TransformMgr;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.nativebuffered.GeomDisplay;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.tools.MouseHistory;

/**
 * Base of the tools that move, turn or mirror the selected objects: the clicked points define
 * the transform, which the objects follow while it is being defined; the last click applies it
 * (to copies of the objects in copy mode, toggled by a tap of the CTRL key). Lines through the
 * points are shown in the tool scene.
 */
public abstract class ATransformTool extends APyroTool {
	private final TransformMgr d_xformMgr;
	private final ModelScene d_scene;
	private final GenericGeomSrc d_guide = new GenericGeomSrc("", DisplayGeom.EMPTY.geom, DisplayGeom.EMPTY.props);
	private final GeomDisplay d_guideDisp = new GeomDisplay(d_guide, null);

	public ATransformTool(ModelView mv, TransformMgr xformMgr, ModelScene scene, DrawProps props) {
		super(mv, props);
		d_xformMgr = xformMgr;
		d_scene = scene;
		setSnapInfo(SnapMode.ANY, null);
		addToggleListener(new IToggleListener() {
			@Override
			public void toolToggled(IPyroTool tool) {
				d_xformMgr.setCopyMode(!d_xformMgr.getCopyMode());
			}
		});
	}

	/** @return how many points define the transform */
	protected abstract int getPointCount();

	/** @return the transform defined by all the points, or null if they define none */
	protected abstract Matrix4d getTransform(List<Point3d> pts);

	@Override
	public Point3d getAngledSnapBasis() {
		return getClickHistory().getLastCommitted();
	}

	/** The axis that turns and mirrors keep: the view's in a 2D view, else the vertical. */
	protected Vector3d getAxis() {
		if (getView().getCamera() instanceof OrthoCamera) {
			Vector3d v = getView().getCamera().getViewVector();
			v.normalize();
			return v;
		}
		return new Vector3d(0, 0, 1);
	}

	@Override
	public void activate() {
		super.activate();
		d_scene.addRenderableObjects(d_guideDisp);
	}

	@Override
	public void deactivate() {
		d_xformMgr.end(false);
		d_scene.removeRenderableObjects(d_guideDisp);
		super.deactivate();
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		List<Point3d> pts = h.getAllPoints();
		List<IGeom> lines = new ArrayList<IGeom>();
		for (int i = 1; i < pts.size(); i++) {
			lines.add(new LineSeg(pts.get(0), pts.get(i)));
		}
		d_guide.setGeom(GeomUtil.group(lines), false);
		d_guideDisp.update();

		Matrix4d xf = (pts.size() == getPointCount()) ? getTransform(pts) : null;
		if (xf == null) {
			xf = new Matrix4d();
			xf.setIdentity();
		}
		d_xformMgr.modify(xf);
		if (p.committed && h.committedSize() >= getPointCount()) {
			finish();
		}
		repaintSurface();
	}

	@Override
	public void finish() {
		d_xformMgr.end(true);
		reset();
		super.finish();
	}

	@Override
	public void cancel() {
		d_xformMgr.end(false);
		reset();
		super.cancel();
	}

	@Override
	public void reset() {
		d_guide.setGeom(DisplayGeom.EMPTY.geom, false);
		d_guideDisp.update();
		super.reset();
	}
}
