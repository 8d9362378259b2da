/*
 * Zooms to a dragged box. On release, the camera is shifted so that the box centre at the
 * reference depth lands at the screen centre. It is then zoomed by the ratio of view size to box
 * size, taking the smaller ratio so the whole box fits.
 */
package thunderheadeng.scene3d.navtools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.View;

/**
 * Dragging a box zooms the view to the box.
 */
public class ZoomBoxFunc extends AToolFunction<CursorTool>
{
	public static final Icon ICON = NavtoolUtil.glyph("ZB");

	private Point d_start;
	private Point d_end;

	public Cursor getCursor(CursorTool tool)
	{
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	public void mousePressed(CursorTool tool, MouseEvent e)
	{
		d_start = e.getPoint();
		d_end = null;
	}

	public void mouseDragged(CursorTool tool, MouseEvent e)
	{
		// The end point is set only after a press, but the view is repainted either way.
		if (d_start != null)
			d_end = e.getPoint();
		tool.repaintSurface();
	}

	public void mouseReleased(CursorTool tool, MouseEvent e)
	{
		Rectangle r = getBox();
		d_start = d_end = null;
		View view = tool.getView();
		// A box under CLICK_PIXELS on either side counts as a click, and the camera is left alone.
		if (r == null || view == null || r.width < CursorTool.CLICK_PIXELS || r.height < CursorTool.CLICK_PIXELS)
			return;
		Camera cam = view.getCamera();
		int w = view.getComponent().getWidth(), h = view.getComponent().getHeight();
		// The shift is measured at the reference point's depth, so the box centre moves in the
		// plane the camera is aimed at.
		double z = NavtoolUtil.referenceDepth(cam);
		Point3d from = view.screenToWorld(new Point3d(w * 0.5, h * 0.5, z));
		Point3d to = view.screenToWorld(new Point3d(r.getCenterX(), r.getCenterY(), z));
		Vector3d move = new Vector3d();
		move.sub(to, from);
		Point3d eye = cam.getPosition(), ref = cam.getReference();
		eye.add(move);
		ref.add(move);
		cam.setLookAt(eye, ref, cam.getUpVector());
		// For example, an 800 by 600 view and a 200 by 100 box give ratios of 4 and 6. The smaller
		// ratio, 4, keeps the box's full width in view.
		NavtoolUtil.zoom(cam, Math.min((double)w / r.width, (double)h / r.height));
		tool.repaintSurface();
	}

	private Rectangle getBox()
	{
		if (d_start == null || d_end == null)
			return null;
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
