package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.ITest;

/**
 * An object that rays and regions can pick.
 */
public interface IPickable
{
	public AABox getBounds();

	/** Adds this object to <code>coll</code> if the filter accepts it. */
	public void getAll(IBoxCollector coll, IIsectFilter filter);

	/** Adds this object to <code>coll</code> if the filter accepts it and it meets the hull. */
	public void pickBox(IBoxCollector coll, IIsectFilter filter, ConvexHull hull);

	/**
	 * Reports to <code>coll</code> the candidate points of this object for the ray from
	 * <code>origin</code> to <code>end</code> (unit direction <code>dir</code>), for the kinds the
	 * filter accepts: where the ray crosses a face (FACE); the point of an edge nearest the ray
	 * (FACE_EDGE for a face's edge, EDGE for a line); a vertex (FACE_VERTEX for a face's corner,
	 * VERTEX for a point). The collector keeps the points near enough to the ray on screen;
	 * <code>boxTest</code> passes the bounds within that reach of the ray.
	 */
	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Point3d origin, Point3d end, Vector3d dir,
		ITest<AABox> boxTest);
}
