/*
 * Stand-in for the sketch grid display of the native 3D renderer: it holds its settings and
 * draws nothing.
 */
package thunderheadeng.scene3d.nativebuffered;

import java.awt.Color;

/**
 * A square grid of lines and points with the given spacing, in the planes of the axes.
 */
public class GridSnapperDisp extends Object3D
{
	private double d_spacing;
	private Color d_lineColor = Color.GRAY;
	private Color d_pointColor = Color.GRAY;
	private boolean d_linesVisible = true;
	private boolean d_pointsVisible = true;

	public GridSnapperDisp(double spacing)
	{
		d_spacing = spacing;
	}

	public double getSpacing()
	{
		return d_spacing;
	}

	public void setSpacing(double spacing)
	{
		d_spacing = spacing;
		markNativeDirty();
	}

	public void setLineColor(Color c)
	{
		d_lineColor = c;
		markNativeDirty();
	}

	public void setPointColor(Color c)
	{
		d_pointColor = c;
		markNativeDirty();
	}

	public void setLinesVisible(boolean b)
	{
		d_linesVisible = b;
	}

	public void setPointsVisible(boolean b)
	{
		d_pointsVisible = b;
	}
}
