package eltabex.domain.devices.measurers;

import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.quantity.Quantity;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.units.UnitLineSeg3D;
import thunderheadeng.units.UnitPoint3D;

/**
 * A beam detector: measures the obscuration of the smoke along a line.
 */
public class PathObscurationMeasurer extends AMeasurer implements IBeamDevice
{
	static final long serialVersionUID = 1L;

	public PathObscurationMeasurer(String name, UnitLineSeg3D beam)
	{
		super(name, Quantity.PATH_OBSCURATION.create(), toGeom(beam));
	}

	@Override
	public UnitLineSeg3D getBeam()
	{
		return toBeam(getGeom());
	}

	/** The geometry of a beam. */
	static IGeom toGeom(UnitLineSeg3D beam)
	{
		return new LineSeg(beam.getP1().getPoint3dValue(Geometry.LU),
			beam.getP2().getPoint3dValue(Geometry.LU));
	}

	/** The beam that a beam device's geometry stands for. */
	static UnitLineSeg3D toBeam(IGeom geom)
	{
		if (geom instanceof LineSeg)
		{
			LineSeg seg = (LineSeg) geom;
			return new UnitLineSeg3D(new UnitPoint3D(seg.p1, Geometry.LU),
				new UnitPoint3D(seg.p2, Geometry.LU));
		}
		AABox box = geom.getBoundingBox(new AABox());
		return new UnitLineSeg3D(new UnitPoint3D(box.getMin(), Geometry.LU),
			new UnitPoint3D(box.getMax(), Geometry.LU));
	}
}
