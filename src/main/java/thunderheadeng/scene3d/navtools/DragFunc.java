/*
 * Pans the view by how far the mouse moves between drag events. The point of the last event is
 * held from press until release, so a drag with no press before it does nothing.
 */
package thunderheadeng.scene3d.navtools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * Dragging pans the view: the model follows the cursor.
 */
public class DragFunc extends AToolFunction<CursorTool>
{
	public static final Icon ICON = NavtoolUtil.glyph("P");

	private Point d_last;

	public Cursor getCursor(CursorTool tool)
	{
		return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

	public void mousePressed(CursorTool tool, MouseEvent e)
	{
		d_last = e.getPoint();
	}

	public void mouseDragged(CursorTool tool, MouseEvent e)
	{
		if (d_last == null || tool.getView() == null)
			return;
		// The offset is taken from the last event, not from the press, so each step pans only by
		// its own movement; e.g. a drag from (10,10) to (13,8) pans by 3 and -2 pixels.
		NavtoolUtil.pan(tool.getView(), e.getX() - d_last.x, e.getY() - d_last.y);
		d_last = e.getPoint();
		tool.repaintSurface();
	}

	public void mouseReleased(CursorTool tool, MouseEvent e)
	{
		d_last = null;
	}
}
