package eltabex.domain.devices;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.IProxyGeom;

/**
 * The geometry of a device on a solid face: the device's shape, given about the origin, moved
 * to the device's location.  Transforming it moves the location and turns the face normal and
 * keeps the shape.
 */
public class AttachedPointGeom implements IProxyGeom
{
	static final long serialVersionUID = 1L;

	public final AttachedPointLoc loc;
	/** The shape of the device about the origin. */
	public final IGeom geom;

	public AttachedPointGeom(AttachedPointLoc loc, IGeom geom)
	{
		this.loc = loc;
		this.geom = geom;
	}

	@Override
	public IGeom getBase()
	{
		return geom;
	}

	/** The shape where the device sits. */
	private IGeom placed()
	{
		Matrix4d xf = new Matrix4d();
		xf.setIdentity();
		xf.setTranslation(loc.d_location.getVector3dValue(Geometry.LU));
		return geom.transform(xf);
	}

	@Override
	public AABox getBoundingBox(AABox box)
	{
		return placed().getBoundingBox(box);
	}

	@Override
	public void explode(int types, List<? super IPrimitive> out)
	{
		placed().explode(types, out);
	}

	@Override
	public boolean isShell()
	{
		return geom.isShell();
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
