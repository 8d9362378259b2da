/*
 * Maps each primitive to its own mapper by index, in a private copy of the given array that get
 * and the iterator both read.
 */
package thunderheadeng.scene3d.geom;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * One mapper per primitive.
 */
public class UVFlattened implements IUVObj
{
	private static final long serialVersionUID = 1L;

	private final IUVPrim[] d_prims;

	public UVFlattened(IUVPrim[] prims)
	{
		d_prims = prims.clone();
	}

	public int size()
	{
		return d_prims.length;
	}

	/** Primitives past the end take the empty mapper. */
	public IUVPrim get(int ix)
	{
		return ix < d_prims.length ? d_prims[ix] : UVEmpty.PRIM;
	}

	public IUVPrimIterator iterator(final int start)
	{
		return new IUVPrimIterator()
		{
			private int d_ix = start;

			public boolean hasNext()
			{
				// Iteration stops at the array's end even though get answers past it, so a start
				// or skip beyond the end gives no elements.
				return d_ix < d_prims.length;
			}

			public IUVPrim next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				return d_prims[d_ix++];
			}

			public void skip(int count)
			{
				d_ix += count;
			}
		};
	}

	public boolean equals(Object o)
	{
		// Equal when both arrays match element by element, by each mapper's equals.
		return o instanceof UVFlattened && Arrays.equals(d_prims, ((UVFlattened)o).d_prims);
	}

	public int hashCode()
	{
		return Arrays.hashCode(d_prims);
	}
}
