package eltabex.domain.devices.hvac;

import eltabex.domain.devices.ADevice;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.geometry.objs.EmptyGeom;

/**
 * A device that measures a quantity of an HVAC duct or node (the quantity names it).
 */
public abstract class HvacDevice extends ADevice
{
	static final long serialVersionUID = 1L;

	/**
	 * Measures a quantity of a duct.
	 */
	public static class DuctDevice extends HvacDevice
	{
		static final long serialVersionUID = 1L;

		public DuctDevice(String name, IQuantity quantity)
		{
			super(name, quantity);
		}
	}

	/**
	 * Measures a quantity of a node.
	 */
	public static class NodeDevice extends HvacDevice
	{
		static final long serialVersionUID = 1L;

		public NodeDevice(String name, IQuantity quantity)
		{
			super(name, quantity);
		}
	}

	private final IQuantity d_quantity;

	protected HvacDevice(String name, IQuantity quantity)
	{
		super(name, EmptyGeom.INSTANCE);
		d_quantity = quantity;
	}

	public IQuantity getQuantity()
	{
		return d_quantity;
	}

	/**
	 * True if the quantity is one of an HVAC duct or node.
	 */
	public static boolean isValidQuantity(IQuantity quantity)
	{
		for (Class<?> c : quantity.get().requiredTypes)
		{
			if (HvacDuct.class.isAssignableFrom(c) || HvacNode.class.isAssignableFrom(c))
				return true;
		}
		return false;
	}
}
