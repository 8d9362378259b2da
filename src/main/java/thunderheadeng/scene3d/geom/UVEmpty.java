/*
 * A single shared mapper with no texture coordinates, serving as both the object mapper and each
 * primitive's mapper.
 */
package thunderheadeng.scene3d.geom;

/**
 * No texture coordinates, for any primitive.
 */
public final class UVEmpty implements IUVObj
{
	private static final long serialVersionUID = 1L;

	public static final UVEmpty PRIM = new UVEmpty();

	private UVEmpty()
	{
	}

	public IUVPrim get(int ix)
	{
		return PRIM;
	}

	public IUVPrimIterator iterator(int start)
	{
		return new UVUniform(PRIM).iterator(start);
	}

	/**
	 * Deserialization yields the shared instance, not a copy.
	 */
	private Object readResolve()
	{
		return PRIM;
	}
}
