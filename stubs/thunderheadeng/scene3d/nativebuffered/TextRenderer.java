/*
 * Stand-in for the text renderer of the native 3D renderer: it holds the text style.
 */
package thunderheadeng.scene3d.nativebuffered;

import java.awt.Color;

/**
 * The style in which labels are drawn.
 */
public class TextRenderer
{
	private int d_fontSize = 12;
	private Color d_fontColor = Color.WHITE;
	private int[] d_padding = new int[4];

	public void setFontSize(int size)
	{
		d_fontSize = size;
	}

	public void setFontColor(Color c)
	{
		d_fontColor = c;
	}

	/** Padding around the text: top, right, bottom, left. */
	public void setPadding(int[] padding)
	{
		d_padding = padding.clone();
	}
}
