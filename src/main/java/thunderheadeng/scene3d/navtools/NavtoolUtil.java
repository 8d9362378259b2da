package thunderheadeng.scene3d.navtools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.scene3d.nativebuffered.View;

/**
 * Helpers for the navigation functions.
 */
public class NavtoolUtil
{
	/**
	 * The usual 3D navigation: left drag orbits, middle and right drag pan, the wheel zooms, and
	 * clicks and moves select.
	 */
	public static CompositeFunc newCompositeNav3DTool(IToolFunction orbit, IToolFunction zoom, IToolFunction drag,
		IToolFunction selection)
	{
		CompositeFunc f = new CompositeFunc();
		f.setToolEvents(orbit, new int[] { CompositeFunc.LEFT_DRAG });
		f.setToolEvents(drag, new int[] { CompositeFunc.MIDDLE_DRAG, CompositeFunc.RIGHT_DRAG });
		f.setToolEvents(zoom, new int[] { CompositeFunc.WHEEL });
		f.setToolEvents(selection,
			new int[] { CompositeFunc.LEFT_CLICK, CompositeFunc.MIDDLE_CLICK, CompositeFunc.RIGHT_CLICK, CompositeFunc.MOVE });
		return f;
	}

	/** A 16 pixel toolbar icon showing a short text. */
	static Icon glyph(final String text)
	{
		return new Icon()
		{
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				Graphics2D g2 = (Graphics2D)g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(Color.DARK_GRAY);
				g2.drawOval(x, y, 15, 15);
				g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 9));
				int w = g2.getFontMetrics().stringWidth(text);
				g2.drawString(text, x + (16 - w) / 2, y + 11);
				g2.dispose();
			}

			public int getIconWidth()
			{
				return 16;
			}

			public int getIconHeight()
			{
				return 16;
			}
		};
	}

	/** The screen depth of the camera's reference point. */
	static double referenceDepth(Camera cam)
	{
		return (cam.getViewVector().length() - cam.getNearClip()) / (cam.getFarClip() - cam.getNearClip());
	}

	/** The model size of one pixel at the depth of the camera's reference point. */
	static double pixelSize(View view)
	{
		Camera cam = view.getCamera();
		return cam.getPixelSize(cam.getViewVector().length(), view.getComponent().getHeight());
	}

	/** Moves the camera, eye and reference point together, by the given pixels on screen. */
	static void pan(View view, double dx, double dy)
	{
		Camera cam = view.getCamera();
		double ps = pixelSize(view);
		cam.translateEye(cam.getPosition(), new Vector3d(-dx * ps, dy * ps, 0));
	}

	/** Brings the camera nearer its reference point by <code>factor</code> (above 1 zooms in). */
	static void zoom(Camera cam, double factor)
	{
		if (cam instanceof OrthoCamera)
		{
			cam.setZoom(cam.getZoom() * factor);
			return;
		}
		Point3d ref = cam.getReference();
		Vector3d back = cam.getViewVector();
		back.scale(-1.0 / factor);
		if (back.length() < cam.getNearClip())
			return;
		Point3d eye = new Point3d(ref);
		eye.add(back);
		cam.setLookAt(eye, ref, cam.getUpVector());
	}

	/** Turns the camera about the axis through <code>center</code>, eye and reference point alike. */
	static void rotate(Camera cam, Point3d center, Vector3d axis, double angle)
	{
		Matrix3d rot = new Matrix3d();
		rot.set(new AxisAngle4d(axis, angle));
		Point3d eye = cam.getPosition(), ref = cam.getReference();
		Vector3d up = cam.getUpVector();
		for (Point3d p : new Point3d[] { eye, ref })
		{
			p.sub(center);
			rot.transform(p);
			p.add(center);
		}
		rot.transform(up);
		cam.setLookAt(eye, ref, up);
	}
}
