/*
 * Turns a left press on one of the manipulation manager's handles into a drag. accept and
 * mousePressed find the handle nearest the cursor on screen, begin the manager with it and add an
 * empty preview to the tool scene. Each drag moves the handle to a snapped or projected point,
 * asks the manager for the edited geometry and shows it in the preview. Release ends the manager,
 * removes the preview and runs the result as an undoable task on the manipulated object. The
 * handle, start point and last geometry are kept between these calls.
 */
package eltabex.mv.tools;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.Inter3D;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.manip.ManipMgr;
import thunderheadeng.scene3d.nativebuffered.GeomDisplay;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.nativebuffered.View;
import thunderheadeng.scene3d.navtools.AToolFunction;
import thunderheadeng.scene3d.navtools.CursorTool;
import thunderheadeng.scene3d.picking.DefaultFilter;
import thunderheadeng.scene3d.picking.GeomPicker;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.scene3d.picking.IsectInfo;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Pair;

/**
 * Drags the handles of the object being manipulated: it takes the presses on a handle, shows
 * the edited geometry in the tool scene while dragging and, on release, gives it to the
 * object as an undoable task.
 */
public class ManipFunc extends AToolFunction<CursorTool> implements IPyroFunc {
	private final ModelView d_mv;
	private final ManipMgr d_mgr;
	private final GeomPicker d_picker;
	private final ModelScene d_scene;
	/**
	 * Holds the geometry shown while dragging. It starts empty and is emptied again at each press,
	 * so an earlier drag's shape is not shown.
	 */
	private final GenericGeomSrc d_preview = new GenericGeomSrc("", DisplayGeom.EMPTY.geom, DisplayGeom.EMPTY.props);
	private final GeomDisplay d_previewDisp = new GeomDisplay(d_preview, null);
	/**
	 * The handle and hit point of the current drag, set by mousePressed and cleared by
	 * mouseReleased. d_start is also the snap basis and sets the depth of free drags.
	 */
	private IHandle d_handle = null;
	private Point3d d_start = null;
	/**
	 * The last geometry the manager produced while dragging, used on release when the manager's
	 * end result is not a geometry.
	 */
	private IGeom d_result = null;

	public ManipFunc(ModelView mv, ManipMgr mgr, GeomPicker picker, ModelScene scene) {
		d_mv = mv;
		d_mgr = mgr;
		d_picker = picker;
		d_scene = scene;
	}

	/** Takes left presses on a handle, unless objects are being transformed. */
	@Override
	public boolean accept(CursorTool tool, MouseEvent e) {
		// findHandle runs here and again in mousePressed, so a press is taken only where a handle
		// will be found.
		return e.getButton() == MouseEvent.BUTTON1 && !d_mv.getTransformMgr().isTransforming() && findHandle(tool, e) != null;
	}

	@Override
	public Point3d getAngledSnapBasis(CursorTool tool) {
		// Angled snaps measure from the start point only during a drag.
		return d_mgr.isManipulating() ? d_start : null;
	}

	@Override
	public void mousePressed(CursorTool tool, MouseEvent e) {
		Pair<IHandle, Point3d> hit = findHandle(tool, e);
		if (hit == null) {
			return;
		}
		d_handle = hit.v1;
		d_start = hit.v2;
		// Cleared so that a press released without a successful drag commits nothing, unless the
		// manager's end gives a geometry.
		d_result = null;
		d_mgr.begin(d_handle, d_start, d_handle.getConstraint(d_start));
		d_preview.setGeom(DisplayGeom.EMPTY.geom, false);
		d_previewDisp.update();
		d_scene.addRenderableObjects(d_previewDisp);
	}

	@Override
	public void mouseDragged(CursorTool tool, MouseEvent e) {
		if (!d_mgr.isManipulating()) {
			return;
		}
		Point3d pt = getDragPoint(tool, e);
		if (pt == null) {
			return;
		}
		try {
			// modify can throw for points the handle cannot reach; the catch keeps the previous
			// preview and d_result.
			d_result = d_mgr.modify(pt);
			d_preview.setGeom(d_result, false);
			d_previewDisp.update();
		} catch (Exception ex) {
			// no geometry has the handle there: the last one stands
		}
		tool.repaintSurface();
	}

	@Override
	public void mouseReleased(CursorTool tool, MouseEvent e) {
		if (!d_mgr.isManipulating()) {
			return;
		}
		Object result = d_mgr.end();
		d_scene.removeRenderableObjects(d_previewDisp);
		// Prefers what the manager's end returns and falls back to the last previewed geometry.
		IGeom geom = (result instanceof IGeom) ? (IGeom) result : d_result;
		Object obj = d_mgr.getCurrentManipObj();
		// Only IPyroGeomSrc objects get the change, and it goes through their model's task manager
		// so it can be undone.
		if (geom != null && obj instanceof IPyroGeomSrc) {
			IPyroGeomSrc src = (IPyroGeomSrc) obj;
			PyroMod domain = src.getDomain();
			domain.getTaskManager().exec(new SetGeomTask(src, geom), Intl.intl("Edit Geometry"));
		}
		d_handle = null;
		d_start = null;
		tool.repaintSurface();
	}

	/** Where the dragged handle goes: onto what the cursor snaps to, else along the pick ray. */
	private Point3d getDragPoint(CursorTool tool, MouseEvent e) {
		ISnapConstraint c = d_handle.getConstraint(d_start);
		Pair<?, IIsectFilter> pickFilter = d_handle.getPickFilter();
		// The handle's own filter is used when it gives one; otherwise a DefaultFilter.
		IIsectFilter filter = (pickFilter != null && pickFilter.v2 != null) ? pickFilter.v2 : new DefaultFilter();
		List<IsectInfo> hits = d_picker.pick(e.getX(), e.getY(), filter);
		CursorTool.Ray ray = tool.getPickRay();
		// The first hit is taken and, with a constraint, snapped onto it. Without hits the
		// constraint's snapRay gives the point, and a null from it makes mouseDragged skip this
		// step.
		if (!hits.isEmpty()) {
			Point3d p = hits.get(0).isectPoint;
			return (c == null) ? p : c.snapPoint(p);
		}
		if (c != null) {
			Pair<Point3d, Point3d> on = c.snapRay(ray.begin, ray.dir);
			return (on == null) ? null : on.v2;
		}
		// free: stay at the depth of the start point
		Vector3d n = tool.getView().getCamera().getViewVector();
		return Inter3D.linePlaneIntersection(ray.begin, ray.dir, new Plane3d(n, d_start), 1e-9);
	}

	/** The handle under the cursor and the point where it was hit, or null. */
	private Pair<IHandle, Point3d> findHandle(CursorTool tool, final MouseEvent e) {
		final View view = tool.getView();
		CursorTool.Ray ray = tool.getPickRay();
		if (view == null || ray == null) {
			return null;
		}
		// One-element arrays hold the best owner, point and distance so the anonymous collector
		// can update them.
		final Object[] best = new Object[2];
		final double[] bestDist = { Double.POSITIVE_INFINITY };
		IIsectCollector coll = new IIsectCollector() {
			@Override
			public void add(Object owner, Point3d pt, GeomType type, IPrimitive prim) {
				Point3d s = view.worldToScreen(pt);
				double dist = Math.hypot(s.x - e.getX(), s.y - e.getY());
				// Distance is in screen pixels, and strict less-than keeps the first of equal
				// candidates. For example, points 3 and 5 pixels away, both within SNAP_PIXELS,
				// leave the 3-pixel one.
				if (dist <= GeomPicker.SNAP_PIXELS && dist < bestDist[0]) {
					bestDist[0] = dist;
					best[0] = owner;
					// Copied so the kept point does not share the instance passed to the
					// collector.
					best[1] = new Point3d(pt);
				}
			}

			@Override
			public void addInfinite(Object owner, Point3d pt, GeomType type, IPrimitive prim) {
				add(owner, pt, type, prim);
			}
		};
		for (IHandle h : d_mgr.getHandles()) {
			// Each handle passes itself as owner, so the winning owner is the handle returned.
			h.getGeom().pickPoints(coll, new DefaultFilter(), h, ray.begin, ray.end, ray.dir, null);
		}
		return (best[0] == null) ? null : new Pair<IHandle, Point3d>((IHandle) best[0], (Point3d) best[1]);
	}

	/** Gives an object new geometry. */
	private static class SetGeomTask extends AUndoableTask {
		private final IPyroGeomSrc d_obj;
		private final IGeom d_old;
		private final IGeom d_new;

		public SetGeomTask(IPyroGeomSrc obj, IGeom geom) {
			d_obj = obj;
			// The old geometry is read when the task is built, before run replaces it, so undo
			// restores what the object had at release.
			d_old = obj.getGeom();
			d_new = geom;
		}

		@Override
		public void run() {
			d_obj.setGeom(d_new, true);
		}

		@Override
		public void undo() {
			d_obj.setGeom(d_old, true);
		}
	}
}
