package thunderheadeng.scene3d.navtools;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * What a cursor tool does with the mouse: navigating the view, selecting, drawing. A function
 * holds no per-tool state beyond the gesture it is in, so it can serve several tools.
 */
public interface IToolFunction<T extends CursorTool>
{
	/** The cursor to show, or null for the default. */
	public Cursor getCursor(T tool);

	/** True if this function takes the gesture that starts with press <code>e</code>. */
	public boolean accept(T tool, MouseEvent e);

	public void mousePressed(T tool, MouseEvent e);

	public void mouseReleased(T tool, MouseEvent e);

	public void mouseMoved(T tool, MouseEvent e);

	public void mouseDragged(T tool, MouseEvent e);

	public void mouseEntered(T tool, MouseEvent e);

	public void mouseExited(T tool, MouseEvent e);

	public void mouseWheelMoved(T tool, MouseWheelEvent e);

	/** Draws the function's feedback (a rubber band box, ...) over the view. */
	public void paint(T tool, Graphics2D g);
}
