package eltabex.domain.output;

import javax.vecmath.Vector3d;

import eltabex.domain.quantity.IQuantity;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.PlanarSurface;
import thunderheadeng.units.UnitDouble;

/**
 * A slice over a whole plane normal to an axis (FDS PBX, PBY or PBZ).
 */
public class PlanarSlice extends Slice
{
	static final long serialVersionUID = 1L;

	/**
	 * @param plane the axis the plane is normal to (0 x, 1 y, 2 z)
	 * @param coord the coordinate of the plane along that axis
	 */
	public PlanarSlice(int plane, UnitDouble coord, IQuantity quantity, boolean vector)
	{
		this(new PlanarSurface(new Plane3d(plane == 0 ? 1 : 0, plane == 1 ? 1 : 0,
			plane == 2 ? 1 : 0, -coord.getValue(Geometry.LU))), quantity, vector);
	}

	public PlanarSlice(PlanarSurface geom, IQuantity quantity, boolean vector)
	{
		super(geom, quantity, vector);
	}

	@Override
	public boolean equals(Object obj)
	{
		return super.equals(obj) && getPlane() == ((PlanarSlice) obj).getPlane()
			&& getLocation().equals(((PlanarSlice) obj).getLocation());
	}

	private Plane3d getGeomPlane()
	{
		return ((PlanarSurface) getGeom()).plane;
	}

	/** The axis the plane is normal to: 0 x, 1 y, 2 z. */
	public int getPlane()
	{
		return Util3D.getClosestAxis(getGeomPlane().getNormal());
	}

	/** The coordinate of the plane along its axis. */
	public UnitDouble getLocation()
	{
		Plane3d p = getGeomPlane();
		Vector3d n = p.getNormal();
		double along = (getPlane() == 0) ? n.x : (getPlane() == 1) ? n.y : n.z;
		return new UnitDouble(-p.w / along, Geometry.LU);
	}
}
