/*
 * Turns vertical mouse drags and wheel turns into camera zoom factors. A press stores the drag
 * baseline, each drag zooms by its offset from it and moves it on, and a release clears it, so
 * drags without a prior press do nothing.
 */
package thunderheadeng.scene3d.navtools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.Icon;

/**
 * Dragging up zooms in and down zooms out; so does the mouse wheel.
 */
public class ZoomFunc extends AToolFunction<CursorTool>
{
	public static final Icon ICON = NavtoolUtil.glyph("Z");

	private Point d_last;

	public Cursor getCursor(CursorTool tool)
	{
		return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
	}

	public void mousePressed(CursorTool tool, MouseEvent e)
	{
		d_last = e.getPoint();
	}

	public void mouseDragged(CursorTool tool, MouseEvent e)
	{
		if (d_last == null || tool.getView() == null)
			return;
		// Exponential factor: 10 pixels upward gives exp(0.1) ≈ 1.105, and opposite drags cancel
		// exactly.
		NavtoolUtil.zoom(tool.getView().getCamera(), Math.exp((d_last.y - e.getY()) * 0.01));
		d_last = e.getPoint();
		tool.repaintSurface();
	}

	public void mouseReleased(CursorTool tool, MouseEvent e)
	{
		d_last = null;
	}

	public void mouseWheelMoved(CursorTool tool, MouseWheelEvent e)
	{
		if (tool.getView() == null)
			return;
		// A wheel rotation of +1 gives exp(-0.1) ≈ 0.905.
		NavtoolUtil.zoom(tool.getView().getCamera(), Math.exp(-e.getPreciseWheelRotation() * 0.1));
		tool.repaintSurface();
	}
}
