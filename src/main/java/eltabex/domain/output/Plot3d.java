package eltabex.domain.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.domain.APyroObject;
import eltabex.domain.quantity.IQuantity;

/**
 * The Plot3D output of a model (FDS DUMP PLOT3D_QUANTITY): the quantities written over the
 * whole domain at each Plot3D output time, at most five.
 */
public class Plot3d extends APyroObject
{
	static final long serialVersionUID = 1L;

	/** The number of quantities a Plot3D file holds. */
	private static final int MAX_QUANTITIES = 5;

	private final List<IQuantity> d_quantities;

	/** The output of FDS's default quantities. */
	public Plot3d()
	{
		this(Collections.<IQuantity>emptyList());
	}

	/**
	 * @param quantities the quantities, or none for FDS's default ones
	 */
	public Plot3d(List<IQuantity> quantities)
	{
		if (quantities.size() > MAX_QUANTITIES)
			throw new IllegalArgumentException("more than " + MAX_QUANTITIES + " quantities");
		d_quantities = new ArrayList<IQuantity>(quantities);
	}

	/** The quantities, or none for FDS's default ones. */
	public List<IQuantity> getQuantities()
	{
		return Collections.unmodifiableList(d_quantities);
	}

	@Override
	public boolean equals(Object obj)
	{
		return super.equals(obj) && d_quantities.equals(((Plot3d) obj).d_quantities);
	}

	@Override
	public int hashCode()
	{
		return d_quantities.hashCode();
	}
}
