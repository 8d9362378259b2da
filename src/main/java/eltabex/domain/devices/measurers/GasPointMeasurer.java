package eltabex.domain.devices.measurers;

import java.util.function.Predicate;

import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;

/**
 * A device that measures a gas quantity at a point.
 */
public class GasPointMeasurer extends AMeasurer implements IFreePointDevice
{
	static final long serialVersionUID = 1L;

	public GasPointMeasurer(String name, IQuantity quantity, FreePointLoc loc)
	{
		super(name, quantity, new FreePointGeom(loc, POINT_SHAPE));
	}

	@Override
	public FreePointLoc getLocation()
	{
		return ((FreePointGeom) getGeom()).loc;
	}

	/**
	 * Accepts the quantities measured in the gas.
	 */
	public static Predicate<Quantity> getQuantityFilter()
	{
		return q -> q.quantityType == QuantityType.GAS;
	}
}
