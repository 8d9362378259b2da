/*
 * Stand-in for the label objects of the native 3D renderer: they hold their text and place and
 * draw nothing.
 */
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;

/**
 * A text label at a point, given relative to the centre of another scene object.
 */
public class StringRenderer extends Object3D
{
	/** Where the text sits against its point. */
	public static enum Offset
	{
		/** Beside the point, up and to the right. */
		UPPER_RIGHT,
		/** Centred on the point. */
		CENTER
	}

	private String d_string = "";
	private final Point3d d_location = new Point3d();
	private Object3D d_relativeTo;
	private TextRenderer d_renderer;
	private Offset d_offset = Offset.UPPER_RIGHT;

	public void setString(String s)
	{
		d_string = s;
	}

	/** Places the label at <code>loc</code> from the centre of <code>relativeTo</code> (or from the origin if null). */
	public void setLocation(Point3d loc, Object3D relativeTo)
	{
		d_location.set(loc);
		d_relativeTo = relativeTo;
	}

	public void setRenderer(TextRenderer renderer)
	{
		d_renderer = renderer;
	}

	public void setOffset(Offset offset)
	{
		d_offset = offset;
	}

	/** The label's point. */
	public AABox getBounds()
	{
		Point3d p = new Point3d(d_location);
		if (d_relativeTo != null && !d_relativeTo.getBounds().isEmpty())
			p.add(d_relativeTo.getBounds().getCenter());
		return new AABox(p, p);
	}
}
