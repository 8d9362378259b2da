package thunderheadeng.scene3d.geom;

/**
 * The display properties of a geometry's primitives, by primitive index.
 */
public interface IPropsSrc
{
	/** The properties of primitive <code>ix</code>. */
	public IPrimProps get(int ix);
}
