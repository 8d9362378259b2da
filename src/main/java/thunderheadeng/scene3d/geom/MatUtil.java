package thunderheadeng.scene3d.geom;

import java.util.Objects;

/**
 * Material helpers.
 */
public class MatUtil
{
	/** True when both attribute sets look the same: same colors, textures and transparency. */
	public static boolean pseudoEquals(IMatAttrs a, IMatAttrs b)
	{
		if (a == b)
			return true;
		if (a == null || b == null || a.getTransparency() != b.getTransparency())
			return false;
		for (MatChannel c : MatChannel.values())
		{
			if (!Objects.equals(a.getColor(c), b.getColor(c)) || !Objects.equals(a.getTexture(c), b.getTexture(c)))
				return false;
		}
		return true;
	}
}
