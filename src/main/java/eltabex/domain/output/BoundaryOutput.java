package eltabex.domain.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.domain.APyroObject;
import eltabex.domain.quantity.IQuantity;

/**
 * The boundary output of a model (FDS BNDF): the quantities written on the solid surfaces at
 * each boundary output time.
 */
public class BoundaryOutput extends APyroObject
{
	static final long serialVersionUID = 1L;

	private final List<IQuantity> d_quantities;

	/** No boundary quantities. */
	public BoundaryOutput()
	{
		this(Collections.<IQuantity>emptyList());
	}

	public BoundaryOutput(List<IQuantity> quantities)
	{
		d_quantities = new ArrayList<IQuantity>(quantities);
	}

	public List<IQuantity> getQuantities()
	{
		return Collections.unmodifiableList(d_quantities);
	}

	@Override
	public boolean equals(Object obj)
	{
		return super.equals(obj) && d_quantities.equals(((BoundaryOutput) obj).d_quantities);
	}

	@Override
	public int hashCode()
	{
		return d_quantities.hashCode();
	}
}
