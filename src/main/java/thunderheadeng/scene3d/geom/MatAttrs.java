/*
 * Holds a material's color and texture per channel in enum maps, plus one transparency value.
 * setColor changes colors in place, and clone gives a copy whose maps can be edited apart from the
 * original.
 */
package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.EnumMap;

/**
 * Editable material attributes.
 */
public class MatAttrs implements IMatAttrs, Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	private EnumMap<MatChannel, Color> d_colors = new EnumMap<MatChannel, Color>(MatChannel.class);
	private EnumMap<MatChannel, Texture> d_textures = new EnumMap<MatChannel, Texture>(MatChannel.class);
	private double d_transparency;

	/** Attributes with the diffuse color and texture (or null) and the given transparency. */
	public MatAttrs(Color diffuse, Texture diffuseTex, double transparency)
	{
		d_colors.put(MatChannel.DIFFUSE, diffuse);
		// Without a texture the channel has no map entry, so getTexture returns null for it.
		if (diffuseTex != null)
			d_textures.put(MatChannel.DIFFUSE, diffuseTex);
		d_transparency = transparency;
	}

	public Color getColor(MatChannel channel)
	{
		return d_colors.get(channel);
	}

	public void setColor(MatChannel channel, Color color)
	{
		d_colors.put(channel, color);
	}

	public Texture getTexture(MatChannel channel)
	{
		return d_textures.get(channel);
	}

	public double getTransparency()
	{
		return d_transparency;
	}

	public MatAttrs clone()
	{
		try
		{
			MatAttrs copy = (MatAttrs)super.clone();
			// New maps are made because super.clone shares the original's maps; the Color and
			// Texture values themselves stay shared.
			copy.d_colors = new EnumMap<MatChannel, Color>(d_colors);
			copy.d_textures = new EnumMap<MatChannel, Texture>(d_textures);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
