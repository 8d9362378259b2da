package thunderheadeng.scene3d;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import thunderheadeng.util.DisposableObject;

/**
 * Carries a picture of a view to another window: a snapshot of a component's current look,
 * for instance the model behind a background image being placed.
 */
public class IntermediateGraphicsXfer extends DisposableObject
{
	private BufferedImage d_image;

	/** Takes a snapshot of <code>comp</code> as it looks now and returns it. */
	public BufferedImage capture(Component comp)
	{
		BufferedImage img = new BufferedImage(Math.max(comp.getWidth(), 1), Math.max(comp.getHeight(), 1),
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		comp.paint(g);
		g.dispose();
		dropImage();
		d_image = img;
		return img;
	}

	/** The last snapshot, or null. */
	public BufferedImage getImage()
	{
		return d_image;
	}

	/** Lets go of the snapshot; the transfer can take another. */
	public void dispose()
	{
		dropImage();
	}

	private void dropImage()
	{
		if (d_image != null)
			d_image.flush();
		d_image = null;
	}
}
