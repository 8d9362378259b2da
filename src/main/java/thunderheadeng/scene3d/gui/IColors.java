package thunderheadeng.scene3d.gui;

import java.awt.Color;

/**
 * An application's colors, by key.
 */
public interface IColors<K>
{
	public Color getColor(K key);
}
