package eltabex.domain.output;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
 * The slices of a model.
 */
public class SliceList extends Composite<Slice>
{
	static final long serialVersionUID = 1L;

	public SliceList()
	{
		super(Intl.intl("Slices"), Slice.class);
	}

	/**
	 * True if the list holds the slice or one alike (which would write the same output).
	 */
	@Override
	public boolean contains(Object obj)
	{
		if (super.contains(obj))
			return true;
		for (Slice slice : flatten())
		{
			if (slice.equals(obj))
				return true;
		}
		return false;
	}
}
