package thunderheadeng.scene3d.navtools;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares the mouse among functions by button. Button 1 gestures go to the first of the first
 * two functions that accepts the press; button 3 gestures to the third function and button 2
 * gestures to the fourth (each falling back to the last function there is). A button 2 or 3
 * click goes to the second function as well. Moves, wheel turns, entering and leaving go to
 * every function.
 */
public class MultiFunc extends AToolFunction<CursorTool>
{
	private final IToolFunction[] d_funcs;
	private final List<IToolFunction> d_distinct = new ArrayList<IToolFunction>();
	private IToolFunction d_active;
	private MouseEvent d_press;

	public MultiFunc(IToolFunction... funcs)
	{
		d_funcs = funcs.clone();
		for (IToolFunction f : funcs)
		{
			if (!d_distinct.contains(f))
				d_distinct.add(f);
		}
	}

	/** The function handling the gesture in progress, or null between gestures. */
	public IToolFunction getActiveFunc(CursorTool tool)
	{
		return d_active;
	}

	private IToolFunction func(int ix)
	{
		return d_funcs[Math.min(ix, d_funcs.length - 1)];
	}

	public Cursor getCursor(CursorTool tool)
	{
		return (d_active != null ? d_active : func(0)).getCursor(tool);
	}

	public void mousePressed(CursorTool tool, MouseEvent e)
	{
		d_press = e;
		if (e.getButton() == MouseEvent.BUTTON1)
			d_active = func(0).accept(tool, e) ? func(0) : func(1);
		else
			d_active = func(e.getButton() == MouseEvent.BUTTON3 ? 2 : 3);
		d_active.mousePressed(tool, e);
	}

	public void mouseDragged(CursorTool tool, MouseEvent e)
	{
		if (d_active != null)
			d_active.mouseDragged(tool, e);
	}

	public void mouseReleased(CursorTool tool, MouseEvent e)
	{
		if (d_active == null)
			return;
		IToolFunction active = d_active;
		d_active = null;
		active.mouseReleased(tool, e);
		boolean click = d_press != null && d_press.getPoint().distance(e.getPoint()) <= CursorTool.CLICK_PIXELS;
		if (click && e.getButton() != MouseEvent.BUTTON1 && active != func(1))
		{
			func(1).mousePressed(tool, d_press);
			func(1).mouseReleased(tool, e);
		}
		d_press = null;
	}

	public void mouseMoved(CursorTool tool, MouseEvent e)
	{
		for (IToolFunction f : d_distinct)
			f.mouseMoved(tool, e);
	}

	public void mouseEntered(CursorTool tool, MouseEvent e)
	{
		for (IToolFunction f : d_distinct)
			f.mouseEntered(tool, e);
	}

	public void mouseExited(CursorTool tool, MouseEvent e)
	{
		for (IToolFunction f : d_distinct)
			f.mouseExited(tool, e);
	}

	public void mouseWheelMoved(CursorTool tool, MouseWheelEvent e)
	{
		for (IToolFunction f : d_distinct)
			f.mouseWheelMoved(tool, e);
	}

	public void paint(CursorTool tool, Graphics2D g)
	{
		for (IToolFunction f : d_distinct)
			f.paint(tool, g);
	}
}
