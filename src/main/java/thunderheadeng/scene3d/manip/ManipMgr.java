package thunderheadeng.scene3d.manip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.picking.ISnapConstraint;

/**
 * Keeps the object being edited through handles, shows its handles, and runs the drag of one
 * handle at a time.
 */
public class ManipMgr
{
	/** Where the handles are shown. */
	public interface IDisplays
	{
		public void add(Object src);

		public void remove(Object src);
	}

	private final IDisplays d_displays;
	private Object d_obj;
	private final List<IHandle> d_handles = new ArrayList<IHandle>();
	private IHandle d_active;

	public ManipMgr(IDisplays displays)
	{
		d_displays = displays;
	}

	/** Shows the handles of <code>obj</code> in place of those shown (null for none). */
	public void setManipObj(Object obj, Collection<? extends IHandle> handles)
	{
		if (d_active != null)
			end();
		for (IHandle h : d_handles)
			d_displays.remove(h);
		d_handles.clear();
		d_obj = obj;
		if (obj != null)
		{
			d_handles.addAll(handles);
			for (IHandle h : d_handles)
				d_displays.add(h);
		}
	}

	/** The object whose handles are shown, or null. */
	public Object getCurrentManipObj()
	{
		return d_obj;
	}

	public List<IHandle> getHandles()
	{
		return Collections.unmodifiableList(d_handles);
	}

	/** Starts dragging handle <code>h</code> from <code>pt</code>. */
	public void begin(IHandle h, Point3d pt, ISnapConstraint snap)
	{
		d_active = h;
		h.begin(pt, snap);
	}

	/** The edited geometry with the dragged handle at <code>pt</code>. */
	public IGeom modify(Point3d pt) throws Exception
	{
		return d_active.modify(pt);
	}

	/** Ends the drag and returns its result. */
	public Object end()
	{
		Object result = d_active.end();
		d_active = null;
		return result;
	}

	/** True while a handle is being dragged. */
	public boolean isManipulating()
	{
		return d_active != null;
	}

	/** True while <code>m</code>, or one of its handles, is being dragged. */
	public boolean isManipulating(Object m)
	{
		return d_active != null && (m == d_obj || m == d_active);
	}
}
