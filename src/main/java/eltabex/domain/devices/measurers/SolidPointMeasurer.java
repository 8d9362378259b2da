package eltabex.domain.devices.measurers;

import java.util.function.Predicate;

import eltabex.domain.devices.AttachedPointGeom;
import eltabex.domain.devices.IAttachedPointDevice;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;

/**
 * A device that measures a quantity of a solid surface at a point of it.
 */
public class SolidPointMeasurer extends AMeasurer implements IAttachedPointDevice
{
	static final long serialVersionUID = 1L;

	public SolidPointMeasurer(String name, IQuantity quantity, AttachedPointLoc loc)
	{
		super(name, quantity, new AttachedPointGeom(loc, POINT_SHAPE));
	}

	@Override
	public AttachedPointLoc getAttachedLocation()
	{
		return ((AttachedPointGeom) getGeom()).loc;
	}

	/**
	 * Accepts the quantities measured on solid surfaces.
	 */
	public static Predicate<Quantity> getQuantityFilter()
	{
		return q -> q.quantityType == QuantityType.SOLID;
	}
}
