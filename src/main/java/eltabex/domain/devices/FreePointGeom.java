package eltabex.domain.devices;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.FreePointLoc;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.units.UnitPoint3D;

/**
 * The geometry of a device that stands free in space: the device's shape, given about the
 * origin, moved to the device's location.  Transforming it moves and turns the location and
 * keeps the shape.
 */
public class FreePointGeom extends APointGeom
{
	static final long serialVersionUID = 1L;

	public final FreePointLoc loc;

	public FreePointGeom(FreePointLoc loc, IGeom geom)
	{
		super(geom);
		this.loc = loc;
	}

	@Override
	protected UnitPoint3D getLocation()
	{
		return loc.d_location;
	}

	@Override
	public IGeom transform(Matrix4d xf, XformOp op)
	{
		Vector3d orient = Util3D.xform(xf, loc.d_orientation);
		if (orient.lengthSquared() > 0)
			orient.normalize();
		return new FreePointGeom(
			new FreePointLoc(Geometry.xform(xf, loc.d_location), orient, loc.d_rotation), geom);
	}
}
