package thunderheadeng.geometry.manip;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.util.Pair;

/**
 * A handle by which a geometry is edited in a view: the user picks it, drags it
 * ({@link #modify(Point3d)} for each new point) and lets go ({@link #end()}).
 */
public interface IHandle {
	/** How picks snap while dragging this handle, or null for the view's usual snapping. */
	public Pair<SnapMode, IIsectFilter> getPickFilter();

	/** The geometry that shows the handle. */
	public IGeom getGeom();

	/** The constraint on where the handle can be dragged from <code>ptPick</code>, or null for none. */
	public ISnapConstraint getConstraint(Point3d ptPick);

	/** Starts a drag from <code>ptPick</code>. */
	public void begin(Point3d ptPick, ISnapConstraint snap);

	/**
	 * Returns the edited geometry with the handle dragged to <code>worldPt</code>; throws if
	 * no valid geometry has the handle there.
	 */
	public IGeom modify(Point3d worldPt) throws Exception;

	/** Ends the drag and returns the last geometry made. */
	public Object end();
}
