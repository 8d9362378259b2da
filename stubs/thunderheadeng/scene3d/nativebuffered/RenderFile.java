/*
 * Stand-in for the off-screen renderer of the native 3D renderer, which makes screenshots.
 */
package thunderheadeng.scene3d.nativebuffered;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Draws the layers of its root panel into an image, for screenshots of a render component's view.
 */
public class RenderFile
{
	private final RenderComponent d_comp;
	private final RenderComponent.Panel d_root = new RenderComponent.Panel();

	public RenderFile(RenderComponent comp)
	{
		d_comp = comp;
	}

	public RenderComponent.Panel getRootPanel()
	{
		return d_root;
	}

	/** The view drawn at the component's size. */
	public BufferedImage render()
	{
		int w = Math.max(d_comp.getWidth(), 1), h = Math.max(d_comp.getHeight(), 1);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		d_root.render(g, w, h);
		g.dispose();
		return img;
	}
}
