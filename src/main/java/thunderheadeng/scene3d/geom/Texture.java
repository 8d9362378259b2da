/*
 * Wraps an image for use as a material texture; two textures are equal only when they hold the
 * same image object, and hashCode uses that object's identity hash to match.
 */
package thunderheadeng.scene3d.geom;

import java.io.Serializable;

import thunderheadeng.image.Image;

/**
 * An image applied to a material channel.
 */
public class Texture implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final Image image;

	public Texture(Image image)
	{
		this.image = image;
	}

	public boolean equals(Object o)
	{
		return o instanceof Texture && image == ((Texture)o).image;
	}

	public int hashCode()
	{
		return System.identityHashCode(image);
	}
}
