package thunderheadeng.scene3d.navtools;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends each kind of mouse event to the function set for it (see the event codes). A press
 * goes to the functions of its button's drag and click; a release that ends a drag goes to the
 * drag function, one that ends a click to both.
 */
public class CompositeFunc extends AToolFunction<CursorTool>
{
	/** Event codes. */
	public static final int LEFT_DRAG = 0, MIDDLE_DRAG = 1, LEFT_CLICK = 2, RIGHT_DRAG = 3, WHEEL = 4, MOVE = 5,
		MIDDLE_CLICK = 6, RIGHT_CLICK = 8;

	private final IToolFunction[] d_map = new IToolFunction[9];
	private MouseEvent d_press;
	private boolean d_dragged;

	/** Sends the events with the given codes to <code>func</code>. */
	public void setToolEvents(IToolFunction func, int[] events)
	{
		for (int code : events)
			d_map[code] = func;
	}

	private List<IToolFunction> distinct()
	{
		List<IToolFunction> out = new ArrayList<IToolFunction>();
		for (IToolFunction f : d_map)
		{
			if (f != null && !out.contains(f))
				out.add(f);
		}
		return out;
	}

	private IToolFunction drag(MouseEvent e)
	{
		return d_map[e.getButton() == MouseEvent.BUTTON1 ? LEFT_DRAG : e.getButton() == MouseEvent.BUTTON2 ? MIDDLE_DRAG : RIGHT_DRAG];
	}

	private IToolFunction click(MouseEvent e)
	{
		return d_map[e.getButton() == MouseEvent.BUTTON1 ? LEFT_CLICK : e.getButton() == MouseEvent.BUTTON2 ? MIDDLE_CLICK : RIGHT_CLICK];
	}

	public Cursor getCursor(CursorTool tool)
	{
		return d_map[LEFT_DRAG] != null ? d_map[LEFT_DRAG].getCursor(tool) : null;
	}

	public void mousePressed(CursorTool tool, MouseEvent e)
	{
		d_press = e;
		d_dragged = false;
		if (drag(e) != null)
			drag(e).mousePressed(tool, e);
	}

	public void mouseDragged(CursorTool tool, MouseEvent e)
	{
		if (d_press == null)
			return;
		d_dragged |= d_press.getPoint().distance(e.getPoint()) > CursorTool.CLICK_PIXELS;
		if (d_dragged && drag(d_press) != null)
			drag(d_press).mouseDragged(tool, e);
	}

	public void mouseReleased(CursorTool tool, MouseEvent e)
	{
		if (d_press == null)
			return;
		IToolFunction drag = drag(e), click = click(e);
		if (drag != null)
			drag.mouseReleased(tool, e);
		if (!d_dragged && click != null && click != drag)
		{
			click.mousePressed(tool, d_press);
			click.mouseReleased(tool, e);
		}
		d_press = null;
	}

	public void mouseMoved(CursorTool tool, MouseEvent e)
	{
		if (d_map[MOVE] != null)
			d_map[MOVE].mouseMoved(tool, e);
	}

	public void mouseWheelMoved(CursorTool tool, MouseWheelEvent e)
	{
		if (d_map[WHEEL] != null)
			d_map[WHEEL].mouseWheelMoved(tool, e);
	}

	public void mouseEntered(CursorTool tool, MouseEvent e)
	{
		for (IToolFunction f : distinct())
			f.mouseEntered(tool, e);
	}

	public void mouseExited(CursorTool tool, MouseEvent e)
	{
		for (IToolFunction f : distinct())
			f.mouseExited(tool, e);
	}

	public void paint(CursorTool tool, Graphics2D g)
	{
		for (IToolFunction f : distinct())
			f.paint(tool, g);
	}
}
