/*
 * Stand-in for the axes inset of the native 3D renderer: it draws the three axes as lines
 * turned like the base camera, with Java2D.
 */
package thunderheadeng.scene3d.nativebuffered;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import javax.vecmath.Vector3d;

/**
 * The x, y and z axes seen from the direction of a base camera.
 */
public class AxesScene implements OverlayLayout.Layer
{
	private Camera d_baseCamera;
	private Color d_background = new Color(0, 0, 0, 0);
	private Color d_axisColor = Color.WHITE;
	private Color d_boxColor = Color.GRAY;
	private Color d_textColor = Color.WHITE;

	public void setBaseCamera(Camera cam)
	{
		d_baseCamera = cam;
	}

	public void setBackgroundColor(Color c)
	{
		d_background = c;
	}

	public void setAxisColor(Color c)
	{
		d_axisColor = c;
	}

	public void setBoxColor(Color c)
	{
		d_boxColor = c;
	}

	public void setTextColor(Color c)
	{
		d_textColor = c;
	}

	public void render(Graphics2D g, int width, int height)
	{
		g.setColor(d_background);
		g.fillRect(0, 0, width, height);
		g.setColor(d_boxColor);
		g.drawRect(0, 0, width - 1, height - 1);
		if (d_baseCamera == null)
			return;
		Vector3d r = d_baseCamera.getRightVector(), u = d_baseCamera.getUpVector();
		double cx = width * 0.5, cy = height * 0.5, len = Math.min(width, height) * 0.35;
		String[] names = { "X", "Y", "Z" };
		g.setStroke(new BasicStroke(2f));
		for (int i = 0; i < 3; i++)
		{
			Vector3d a = new Vector3d(i == 0 ? 1 : 0, i == 1 ? 1 : 0, i == 2 ? 1 : 0);
			int x = (int)Math.round(cx + a.dot(r) * len), y = (int)Math.round(cy - a.dot(u) * len);
			g.setColor(d_axisColor);
			g.drawLine((int)cx, (int)cy, x, y);
			g.setColor(d_textColor);
			g.drawString(names[i], x, y);
		}
	}
}
