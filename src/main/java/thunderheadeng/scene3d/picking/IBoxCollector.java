package thunderheadeng.scene3d.picking;

/**
 * Receives the objects that a box (or other region) pick selects.
 */
public interface IBoxCollector
{
	public void add(Object obj);
}
