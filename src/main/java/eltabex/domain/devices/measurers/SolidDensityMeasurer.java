package eltabex.domain.devices.measurers;

import java.util.function.Predicate;

import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;

import thunderheadeng.units.UnitDouble;

/**
 * Measures the density of a material inside a wall, at a depth below its surface.
 */
public class SolidDensityMeasurer extends SolidPointMeasurer
{
	static final long serialVersionUID = 1L;

	private final UnitDouble d_depth;

	public SolidDensityMeasurer(String name, ObjectQuantity quantity, UnitDouble depth,
		AttachedPointLoc loc)
	{
		super(name, quantity, loc);
		d_depth = depth;
	}

	public UnitDouble getDepth()
	{
		return d_depth;
	}

	/**
	 * Accepts the solid quantities of a material.
	 */
	public static Predicate<Quantity> getQuantityFilter()
	{
		return q -> {
			if (q.quantityType != QuantityType.SOLID)
				return false;
			for (Class<?> c : q.requiredTypes)
			{
				if (Material.class.isAssignableFrom(c))
					return true;
			}
			return false;
		};
	}
}
