/*
 * Selects with the mouse. A press records the start point. Dragging more than CLICK_PIXELS away
 * sets the end point, which forms a box drawn by paint. On release, a box picks what it meets and
 * passes it to selectMultiple. Otherwise the point under the cursor is picked, and its objects go
 * to selectSingle without duplicates.
 */
package thunderheadeng.scene3d.navtools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import thunderheadeng.scene3d.picking.DefaultFilter;
import thunderheadeng.scene3d.picking.GeomPicker;
import thunderheadeng.scene3d.picking.IsectInfo;

/**
 * Clicking selects what is under the cursor; dragging a box selects what the box meets.
 */
public class SelectionFunc extends AToolFunction<CursorTool>
{
	/** Applies selections. */
	public interface ISelector
	{
		/** A click: the objects under the cursor, best first (none for a click on nothing). */
		public void selectSingle(MouseEvent e, List<Object> objs);

		/** A box: the objects it meets. */
		public void selectMultiple(MouseEvent e, Collection<Object> objs);
	}

	private final GeomPicker d_picker;
	private final ISelector d_selector;
	private Point d_start;
	private Point d_end;

	public SelectionFunc(GeomPicker picker, ISelector selector)
	{
		d_picker = picker;
		d_selector = selector;
	}

	public void mousePressed(CursorTool tool, MouseEvent e)
	{
		d_start = e.getPoint();
		d_end = null;
	}

	public void mouseDragged(CursorTool tool, MouseEvent e)
	{
		// Once set, the end point only follows drags that stay past CLICK_PIXELS. If the cursor
		// comes back near the start, the box keeps its last size.
		if (d_start != null && d_start.distance(e.getPoint()) > CursorTool.CLICK_PIXELS)
		{
			d_end = e.getPoint();
			tool.repaintSurface();
		}
	}

	public void mouseReleased(CursorTool tool, MouseEvent e)
	{
		if (d_start == null)
			return;
		Rectangle box = getBox();
		// The points are cleared before the selector runs. This way the box is gone at the
		// repaint, and a release with no press does nothing.
		d_start = d_end = null;
		if (box != null)
			d_selector.selectMultiple(e, d_picker.pickBox(box, new DefaultFilter()));
		else
		{
			List<Object> objs = new ArrayList<Object>();
			for (IsectInfo i : d_picker.pick(e.getX(), e.getY(), new DefaultFilter()))
			{
				// Several hits can belong to one object. Only the first is kept, so the order of
				// the picks is preserved.
				if (!objs.contains(i.obj))
					objs.add(i.obj);
			}
			d_selector.selectSingle(e, objs);
		}
		tool.repaintSurface();
	}

	private Rectangle getBox()
	{
		if (d_start == null || d_end == null)
			return null;
		// The rectangle starts at zero size at the start point and grows to cover the end point,
		// so any drag direction works. For example, a start of (50,40) and an end of (20,60) give
		// x 20, y 40, width 30 and height 20.
		Rectangle r = new Rectangle(d_start);
		r.add(d_end);
		return r;
	}

	public void paint(CursorTool tool, Graphics2D g)
	{
		Rectangle r = getBox();
		if (r != null)
		{
			g.setColor(Color.WHITE);
			g.draw(r);
		}
	}
}
