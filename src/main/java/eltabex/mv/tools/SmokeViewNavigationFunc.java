package eltabex.mv.tools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.navtools.AToolFunction;
import thunderheadeng.scene3d.navtools.CursorTool;

/**
 * Navigation as in Smokeview: dragging sideways turns the model about the vertical axis
 * through the view's center and dragging up and down tilts it; a middle drag moves the
 * camera up and down; the wheel moves it toward the center and back.
 */
public class SmokeViewNavigationFunc extends AToolFunction<CursorTool> {
	/** Radians per pixel dragged. */
	private static final double TURN_RATE = 0.01;

	private Point d_last = null;

	@Override
	public Cursor getCursor(CursorTool tool) {
		return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	}

	@Override
	public void mousePressed(CursorTool tool, MouseEvent e) {
		d_last = e.getPoint();
	}

	@Override
	public void mouseReleased(CursorTool tool, MouseEvent e) {
		d_last = null;
	}

	@Override
	public void mouseDragged(CursorTool tool, MouseEvent e) {
		if (d_last == null || tool.getView() == null) {
			return;
		}
		Camera cam = tool.getView().getCamera();
		int dx = e.getX() - d_last.x, dy = e.getY() - d_last.y;
		d_last = e.getPoint();
		if (tool.isDragging(MouseEvent.BUTTON2)) {
			double step = cam.getViewVector().length() / tool.getView().getComponent().getHeight();
			move(cam, new Vector3d(0, 0, dy * step));
		} else {
			turn(cam, new Vector3d(0, 0, 1), -dx * TURN_RATE);
			turn(cam, cam.getRightVector(), -dy * TURN_RATE);
		}
		tool.repaintSurface();
	}

	@Override
	public void mouseWheelMoved(CursorTool tool, MouseWheelEvent e) {
		if (tool.getView() == null) {
			return;
		}
		Camera cam = tool.getView().getCamera();
		Vector3d toward = cam.getViewVector();
		double factor = 1.0 - Math.exp(e.getPreciseWheelRotation() * 0.1);
		toward.scale(factor);
		Point3d eye = cam.getPosition();
		eye.add(toward);
		cam.setLookAt(eye, cam.getReference(), cam.getUpVector());
		tool.repaintSurface();
	}

	/** Turns the camera about the axis through its reference point. */
	private static void turn(Camera cam, Vector3d axis, double angle) {
		Matrix3d rot = new Matrix3d();
		rot.set(new AxisAngle4d(axis, angle));
		Point3d ref = cam.getReference();
		Vector3d back = new Vector3d();
		back.sub(cam.getPosition(), ref);
		rot.transform(back);
		Vector3d up = cam.getUpVector();
		rot.transform(up);
		Point3d eye = new Point3d(ref);
		eye.add(back);
		cam.setLookAt(eye, ref, up);
	}

	private static void move(Camera cam, Vector3d v) {
		Point3d eye = cam.getPosition(), ref = cam.getReference();
		eye.add(v);
		ref.add(v);
		cam.setLookAt(eye, ref, cam.getUpVector());
	}
}
