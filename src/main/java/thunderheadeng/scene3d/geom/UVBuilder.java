package thunderheadeng.scene3d.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects primitive mappers in primitive order and makes the compact object mapper.
 */
public class UVBuilder
{
	private final List<IUVPrim> d_prims = new ArrayList<IUVPrim>();

	public void add(IUVPrim prim)
	{
		d_prims.add(prim);
	}

	/** Adds <code>count</code> primitives with the same mapper. */
	public void add(IUVPrim prim, int count)
	{
		for (int i = 0; i < count; i++)
			d_prims.add(prim);
	}

	public IUVObj finish()
	{
		return UVUtil.compact(d_prims.toArray(new IUVPrim[d_prims.size()]));
	}
}
