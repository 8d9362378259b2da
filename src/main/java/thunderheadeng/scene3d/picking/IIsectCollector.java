package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.IPrimitive;

/**
 * Receives the points where a pick ray hits (or passes near) geometry; see
 * {@link IPickable#pickPoints} for what is reported.
 */
public interface IIsectCollector
{
	/** A hit on finite geometry owned by <code>owner</code>. */
	public void add(Object owner, Point3d pt, GeomType type, IPrimitive prim);

	/** A hit on unbounded geometry (grids, axes): it never hides the finite geometry. */
	public void addInfinite(Object owner, Point3d pt, GeomType type, IPrimitive prim);
}
