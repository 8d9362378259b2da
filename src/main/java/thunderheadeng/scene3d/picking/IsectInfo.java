package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.IPrimitive;

/**
 * One point where a pick ray hit an object's geometry.
 */
public class IsectInfo
{
	public final GeomType type;
	/** The picked object (owner of the geometry). */
	public final Object obj;
	public final Point3d isectPoint;
	/** The primitive hit, or null. */
	public final IPrimitive prim;
	public final RayPointProx prox;

	public IsectInfo(GeomType type, Object obj, Point3d isectPoint, IPrimitive prim, RayPointProx prox)
	{
		this.type = type;
		this.obj = obj;
		this.isectPoint = isectPoint;
		this.prim = prim;
		this.prox = prox;
	}

	public String toString()
	{
		return type + " " + obj + " " + isectPoint + " (" + prox + ")";
	}
}
