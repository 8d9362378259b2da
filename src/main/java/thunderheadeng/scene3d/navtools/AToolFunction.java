/*
 * Gives every tool-function callback a default that does nothing, so a subclass overrides only the
 * events it handles.
 */
package thunderheadeng.scene3d.navtools;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * A tool function that ignores every event; subclasses handle the ones they need.
 */
public abstract class AToolFunction<T extends CursorTool> implements IToolFunction<T>
{
	public Cursor getCursor(T tool)
	{
		// No cursor of its own by default.
		return null;
	}

	public boolean accept(T tool, MouseEvent e)
	{
		// Accepts every event unless a subclass narrows this.
		return true;
	}

	public void mousePressed(T tool, MouseEvent e)
	{
	}

	public void mouseReleased(T tool, MouseEvent e)
	{
	}

	public void mouseMoved(T tool, MouseEvent e)
	{
	}

	public void mouseDragged(T tool, MouseEvent e)
	{
	}

	public void mouseEntered(T tool, MouseEvent e)
	{
	}

	public void mouseExited(T tool, MouseEvent e)
	{
	}

	public void mouseWheelMoved(T tool, MouseWheelEvent e)
	{
	}

	/**
	 * Draws nothing over the view by default.
	 */
	public void paint(T tool, Graphics2D g)
	{
	}
}
