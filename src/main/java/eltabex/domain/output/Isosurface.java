package eltabex.domain.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import eltabex.domain.APyroObject;
import eltabex.domain.quantity.IQuantity;

import thunderheadeng.units.UnitDouble;

/**
 * An isosurface output (FDS ISOF): the surfaces where a quantity has each of the given
 * values, at each output time.
 */
public class Isosurface extends APyroObject
{
	static final long serialVersionUID = 1L;

	private final IQuantity d_quantity;
	private final List<UnitDouble> d_values;

	public Isosurface(IQuantity quantity, List<UnitDouble> values)
	{
		d_quantity = quantity;
		d_values = new ArrayList<UnitDouble>(values);
	}

	public IQuantity getQuantity()
	{
		return d_quantity;
	}

	public List<UnitDouble> getValues()
	{
		return Collections.unmodifiableList(d_values);
	}

	/** Isosurfaces are alike when they write the same output. */
	@Override
	public boolean equals(Object obj)
	{
		return super.equals(obj) && Objects.equals(d_quantity, ((Isosurface) obj).d_quantity)
			&& d_values.equals(((Isosurface) obj).d_values);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(d_quantity);
	}
}
