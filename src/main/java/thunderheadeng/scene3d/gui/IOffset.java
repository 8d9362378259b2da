package thunderheadeng.scene3d.gui;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * An offset typed for the next point of a drawing tool.
 */
public interface IOffset
{
	/** A distance along the current direction from the last point. */
	public static class Distance implements IOffset
	{
		public final UnitDouble dist;

		public Distance(UnitDouble dist)
		{
			this.dist = dist;
		}
	}

	/** A displacement from the last point, or (not relative) a location. */
	public static class DirOffset implements IOffset
	{
		public final UnitPoint3D offset;
		public final boolean relative;

		public DirOffset(UnitPoint3D offset, boolean relative)
		{
			this.offset = offset;
			this.relative = relative;
		}
	}
}
