/*
 * Walks the camera through the model. Dragging up or down moves the eye and reference point along
 * the level part of the view direction, and dragging sideways turns the camera about the vertical
 * axis through the eye. The wheel moves the camera along z. A press that never strays more than
 * CLICK_PIXELS is passed to the selection function as a press and release. The step size comes
 * from the model bounds.
 */
package thunderheadeng.scene3d.navtools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.nativebuffered.Camera;

/**
 * Walks the camera through the model: dragging up and down moves it forward and back, sideways
 * turns it; the wheel moves it up and down. Steps scale with the model's size. Clicks select.
 */
public class RoamFunc extends AToolFunction<CursorTool>
{
	public static final Icon ICON = NavtoolUtil.glyph("R");

	private final SelectionFunc d_selection;
	private double d_step = 0.05;
	private MouseEvent d_press;
	private Point d_last;
	private boolean d_moved;

	public RoamFunc(SelectionFunc selection)
	{
		d_selection = selection;
	}

	/** Sets the model's bounds, which set the step per pixel dragged. */
	public void setModelBounds(AABox bounds)
	{
		if (!bounds.isEmpty())
			d_step = Math.max(bounds.getMin().distance(bounds.getMax()) / 400.0, 1e-3);
	}

	public Cursor getCursor(CursorTool tool)
	{
		return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	}

	public void mousePressed(CursorTool tool, MouseEvent e)
	{
		d_press = e;
		d_last = e.getPoint();
		d_moved = false;
	}

	public void mouseDragged(CursorTool tool, MouseEvent e)
	{
		if (d_last == null || tool.getView() == null)
			return;
		// Once the cursor strays past CLICK_PIXELS, the gesture counts as a drag even if the
		// cursor comes back.
		d_moved |= d_press.getPoint().distance(e.getPoint()) > CursorTool.CLICK_PIXELS;
		Camera cam = tool.getView().getCamera();
		Vector3d fwd = cam.getViewVector();
		// Dropping z keeps the walk level. When looking straight up or down there is no level
		// direction, so the camera only turns.
		fwd.z = 0;
		if (fwd.lengthSquared() > 0)
		{
			fwd.normalize();
			// Dragging up lowers y, which gives a positive scale and moves the camera forward.
			fwd.scale((d_last.y - e.getY()) * d_step);
			move(cam, fwd);
		}
		// The camera turns 0.005 radians per pixel. Dragging left gives a positive angle.
		NavtoolUtil.rotate(cam, cam.getPosition(), new Vector3d(0, 0, 1), (d_last.x - e.getX()) * 0.005);
		d_last = e.getPoint();
		tool.repaintSurface();
	}

	public void mouseReleased(CursorTool tool, MouseEvent e)
	{
		if (d_press != null && !d_moved)
		{
			d_selection.mousePressed(tool, d_press);
			d_selection.mouseReleased(tool, e);
		}
		d_press = null;
		d_last = null;
	}

	public void mouseWheelMoved(CursorTool tool, MouseWheelEvent e)
	{
		if (tool.getView() == null)
			return;
		// Each unit of wheel rotation moves ten steps, and positive rotation moves the camera
		// down.
		move(tool.getView().getCamera(), new Vector3d(0, 0, -e.getPreciseWheelRotation() * d_step * 10));
		tool.repaintSurface();
	}

	private static void move(Camera cam, Vector3d v)
	{
		Point3d eye = cam.getPosition(), ref = cam.getReference();
		// The eye and reference point shift together, so the view direction stays the same.
		eye.add(v);
		ref.add(v);
		cam.setLookAt(eye, ref, cam.getUpVector());
	}
}
