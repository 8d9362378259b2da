package eltabex.domain.devices.measurers;

import java.util.function.Predicate;

import eltabex.domain.devices.hvac.HvacDevice;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.units.UnitAABox;

/**
 * Measures a quantity over an axis-aligned box.
 */
public class AABoxMeasurer extends AMeasurer
{
	static final long serialVersionUID = 1L;

	public AABoxMeasurer(String name, IQuantity quantity, UnitAABox box)
	{
		super(name, quantity, new AABoxGeom(new AABox(box.getMin().getPoint3dValue(Geometry.LU),
			box.getMax().getPoint3dValue(Geometry.LU))));
	}

	public UnitAABox getBox()
	{
		return new UnitAABox(getBounds(), Geometry.LU);
	}

	/**
	 * Accepts the quantities of the whole simulation that can also be taken over a region
	 * (the heat release rate), other than the time and those of HVAC parts.
	 */
	public static Predicate<Quantity> getQuantityFilter()
	{
		return q -> q.quantityType == QuantityType.GLOBAL && q != Quantity.TIME
			&& !HvacDevice.isValidQuantity(q);
	}
}
