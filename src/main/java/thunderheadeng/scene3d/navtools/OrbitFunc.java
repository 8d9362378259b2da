package thunderheadeng.scene3d.navtools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Vector3d;

/**
 * Dragging turns the camera about its reference point: sideways about the vertical (z) axis,
 * up and down about the screen's horizontal axis.
 */
public class OrbitFunc extends AToolFunction<CursorTool>
{
	public static final Icon ICON = NavtoolUtil.glyph("O");

	/** Radians per pixel dragged. */
	private static final double RATE = 0.01;

	private Point d_last;

	public Cursor getCursor(CursorTool tool)
	{
		return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	}

	public void mousePressed(CursorTool tool, MouseEvent e)
	{
		d_last = e.getPoint();
	}

	public void mouseDragged(CursorTool tool, MouseEvent e)
	{
		if (d_last == null || tool.getView() == null)
			return;
		int dx = e.getX() - d_last.x, dy = e.getY() - d_last.y;
		d_last = e.getPoint();
		NavtoolUtil.rotate(tool.getView().getCamera(), tool.getView().getCamera().getReference(),
			new Vector3d(0, 0, 1), -dx * RATE);
		NavtoolUtil.rotate(tool.getView().getCamera(), tool.getView().getCamera().getReference(),
			tool.getView().getCamera().getRightVector(), -dy * RATE);
		tool.repaintSurface();
	}

	public void mouseReleased(CursorTool tool, MouseEvent e)
	{
		d_last = null;
	}
}
