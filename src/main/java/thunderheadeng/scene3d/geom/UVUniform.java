/*
 * Answers one mapper for every primitive index, so get, equals and hashCode all rest on that
 * single mapper.
 */
package thunderheadeng.scene3d.geom;

/**
 * The same mapper for every primitive.
 */
public class UVUniform implements IUVObj
{
	private static final long serialVersionUID = 1L;

	private final IUVPrim d_prim;

	public UVUniform(IUVPrim prim)
	{
		d_prim = prim;
	}

	public IUVPrim get(int ix)
	{
		return d_prim;
	}

	/** Endless: every primitive has the mapper. */
	public IUVPrimIterator iterator(int start)
	{
		// Start and skip need no state because every position gives the same mapper; hasNext never
		// ends iteration.
		return new IUVPrimIterator()
		{
			public boolean hasNext()
			{
				return true;
			}

			public IUVPrim next()
			{
				return d_prim;
			}

			public void skip(int count)
			{
			}
		};
	}

	public boolean equals(Object o)
	{
		return o instanceof UVUniform && d_prim.equals(((UVUniform)o).d_prim);
	}

	public int hashCode()
	{
		return d_prim.hashCode();
	}
}
