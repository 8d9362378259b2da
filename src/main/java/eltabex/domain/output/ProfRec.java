package eltabex.domain.output;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.units.UnitPoint3D;

/**
 * A profile output (FDS PROF): the values of a quantity through the depth of a solid, at the
 * point of its surface nearest the location, on the face of the given orientation.
 */
public class ProfRec extends NamedPyroObject
{
	static final long serialVersionUID = 1L;

	private final UnitPoint3D d_location;
	private final int d_ior;
	private final IQuantity d_quantity;

	/**
	 * @param ior the face's outward normal, as FDS gives it (+-1 x, +-2 y, +-3 z)
	 */
	public ProfRec(String name, UnitPoint3D location, int ior, IQuantity quantity)
	{
		super(name);
		d_location = location;
		d_ior = ior;
		d_quantity = quantity;
	}

	public UnitPoint3D getLocation()
	{
		return d_location;
	}

	/** The face's outward normal, as FDS gives it (+-1 x, +-2 y, +-3 z). */
	public int getIor()
	{
		return d_ior;
	}

	public IQuantity getQuantity()
	{
		return d_quantity;
	}
}
