/*
 * Models a detector at a free point that carries the properties of an electrical cable. Its
 * geometry is the point shape placed at the given location, and getLocation reads that location
 * back from the geometry rather than from a field of its own.
 */
package eltabex.domain.devices.detectors;

import java.io.Serializable;

import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;

import thunderheadeng.units.UnitDouble;

/**
 * Trips when an electrical cable at a point heats up to its failure temperature.
 */
public class CableFailDetector extends ADetector implements IFreePointDevice
{
	static final long serialVersionUID = 1L;

	/**
	 * The properties of the cable.
	 */
	public static class CableInfo implements Serializable
	{
		static final long serialVersionUID = 1L;

		public final UnitDouble massPerLength;
		public final UnitDouble failureTemp;
		public final UnitDouble diameter;
		public final UnitDouble jacketThickness;

		public CableInfo(UnitDouble massPerLength, UnitDouble failureTemp, UnitDouble diameter,
			UnitDouble jacketThickness)
		{
			this.massPerLength = massPerLength;
			this.failureTemp = failureTemp;
			this.diameter = diameter;
			this.jacketThickness = jacketThickness;
		}
	}

	private final CableInfo d_cable;

	public CableFailDetector(String name, FreePointLoc loc, CableInfo cable)
	{
		super(name, new FreePointGeom(loc, POINT_SHAPE));
		d_cable = cable;
	}

	public CableInfo getCableInfo()
	{
		return d_cable;
	}

	@Override
	public FreePointLoc getLocation()
	{
		// Relies on the geometry still being a FreePointGeom; after setGeom with another kind of
		// geometry, this cast throws.
		return ((FreePointGeom) getGeom()).loc;
	}
}
