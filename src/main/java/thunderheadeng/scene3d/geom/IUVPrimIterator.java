package thunderheadeng.scene3d.geom;

import java.util.Iterator;

/**
 * Walks an object's primitive mappers in primitive order.
 */
public interface IUVPrimIterator extends Iterator<IUVPrim>
{
	/** Passes over <code>count</code> primitives. */
	public void skip(int count);
}
