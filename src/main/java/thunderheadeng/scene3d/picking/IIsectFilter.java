package thunderheadeng.scene3d.picking;

/**
 * Decides which objects, and which kinds of their geometry, a pick may hit.
 */
public interface IIsectFilter
{
	public boolean acceptPickObject(Object obj);

	public boolean acceptGeomType(Object obj, GeomType type);
}
