package thunderheadeng.scene3d.geom;

/**
 * Conversions between the compact and the per-primitive forms of texture mappers.
 */
public class UVUtil
{
	/** The mappers of primitives <code>start</code> to <code>start + count - 1</code>. */
	public static IUVPrim[] flatten(IUVObj obj, int start, int count)
	{
		IUVPrim[] out = new IUVPrim[count];
		for (int i = 0; i < count; i++)
			out[i] = obj.get(start + i);
		return out;
	}

	/** A uniform mapper when all entries are equal, the flattened list otherwise. */
	public static IUVObj compact(IUVPrim[] prims)
	{
		if (prims.length == 0)
			return UVEmpty.PRIM;
		for (IUVPrim p : prims)
		{
			if (!p.equals(prims[0]))
				return new UVFlattened(prims);
		}
		return prims[0] instanceof IUVObj ? (IUVObj)prims[0] : new UVUniform(prims[0]);
	}

	/** The compact form of a mapper; a single primitive's mapper becomes uniform. */
	public static IUVObj compact(IUVPrim mapper)
	{
		if (mapper instanceof UVFlattened)
		{
			UVFlattened flat = (UVFlattened)mapper;
			return compact(flatten(flat, 0, flat.size()));
		}
		return mapper instanceof IUVObj ? (IUVObj)mapper : new UVUniform(mapper);
	}
}
