package thunderheadeng.scene3d.picking;

import thunderheadeng.geometry.ConvexHull;

/**
 * One pass of a pick: the objects that the pick root finds for it are picked within its
 * clipping region (a hull with no planes clips nothing).
 */
public interface IPickConfig
{
	public ConvexHull getClippingRegion();
}
