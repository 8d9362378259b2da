package eltabex.domain.devices;

import java.util.List;

import javax.vecmath.Matrix4d;

import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.IProxyGeom;
import thunderheadeng.units.UnitPoint3D;

/**
 * The geometry of a device at a point: the device's shape, given about the origin, moved to the
 * device's location.
 */
public abstract class APointGeom implements IProxyGeom
{
	static final long serialVersionUID = 1L;

	/** The shape of the device about the origin. */
	public final IGeom geom;

	protected APointGeom(IGeom geom)
	{
		this.geom = geom;
	}

	/** Where the device is. */
	protected abstract UnitPoint3D getLocation();

	@Override
	public IGeom getBase()
	{
		return geom;
	}

	/** The shape where the device is. */
	private IGeom placed()
	{
		Matrix4d xf = new Matrix4d();
		xf.setIdentity();
		xf.setTranslation(getLocation().getVector3dValue(Geometry.LU));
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
}
