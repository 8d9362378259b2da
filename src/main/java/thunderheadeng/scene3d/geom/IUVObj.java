package thunderheadeng.scene3d.geom;

/**
 * The texture-coordinate mappers of all primitives of an object, by primitive index. It may
 * stand where one primitive's mapper is expected.
 */
public interface IUVObj extends IUVPrim
{
	/** The mapper of primitive <code>ix</code>. */
	public IUVPrim get(int ix);

	/** The mappers from primitive <code>start</code> on. */
	public IUVPrimIterator iterator(int start);
}
