package thunderheadeng.scene3d.geom;

import java.awt.Color;

/**
 * A material's color and texture per channel, and its transparency.
 */
public interface IMatAttrs
{
	public Color getColor(MatChannel channel);

	/** The channel's texture, or null. */
	public Texture getTexture(MatChannel channel);

	/** 0 for opaque, 1 for fully transparent. */
	public double getTransparency();
}
