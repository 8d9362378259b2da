package eltabex.domain.devices;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.units.UnitPoint3D;

/**
 * The geometry of a device on a solid face: the device's shape, given about the origin, moved
 * to the device's location.  Transforming it moves the location and turns the face normal and
 * keeps the shape.
 */
public class AttachedPointGeom extends APointGeom
{
	static final long serialVersionUID = 1L;

	public final AttachedPointLoc loc;

	public AttachedPointGeom(AttachedPointLoc loc, IGeom geom)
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
		Vector3d normal = Util3D.xform(xf, loc.d_faceNormal);
		if (normal.lengthSquared() > 0)
			normal.normalize();
		return new AttachedPointGeom(
			new AttachedPointLoc(Geometry.xform(xf, loc.d_location), normal, loc.d_rotation), geom);
	}
}
