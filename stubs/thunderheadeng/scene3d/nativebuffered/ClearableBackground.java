/*
 * Stand-in for the background layer of the native 3D renderer: it fills the area with its color.
 */
package thunderheadeng.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Clears the color (filling it with the background color) and depth buffers.
 */
public class ClearableBackground implements OverlayLayout.Layer
{
	private final boolean d_clearColor;
	private final boolean d_clearDepth;
	private Color d_color = Color.BLACK;

	public ClearableBackground(boolean clearColor, boolean clearDepth)
	{
		d_clearColor = clearColor;
		d_clearDepth = clearDepth;
	}

	public void setColor(Color c)
	{
		d_color = c;
	}

	public void render(Graphics2D g, int width, int height)
	{
		if (d_clearColor)
		{
			g.setColor(d_color);
			g.fillRect(0, 0, width, height);
		}
	}
}
