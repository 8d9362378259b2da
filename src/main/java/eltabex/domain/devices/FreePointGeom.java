package eltabex.domain.devices;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.FreePointLoc;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.IProxyGeom;

/**
 * The geometry of a device that stands free in space: the device's shape, given about the
 * origin, moved to the device's location.  Transforming it moves and turns the location and
 * keeps the shape.
 */
public class FreePointGeom implements IProxyGeom
{
	static final long serialVersionUID = 1L;

	public final FreePointLoc loc;
	/** The shape of the device about the origin. */
	public final IGeom geom;

	public FreePointGeom(FreePointLoc loc, IGeom geom)
	{
		this.loc = loc;
		this.geom = geom;
	}

	@Override
	public IGeom getBase()
	{
		return geom;
	}

	/** The shape where the device stands. */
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
		Vector3d orient = Util3D.xform(xf, loc.d_orientation);
		if (orient.lengthSquared() > 0)
			orient.normalize();
		return new FreePointGeom(
			new FreePointLoc(Geometry.xform(xf, loc.d_location), orient, loc.d_rotation), geom);
	}
}
