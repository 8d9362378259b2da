package eltabex.domain.output;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
 * The profile outputs of a model.
 */
public class ProfList extends Composite<ProfRec>
{
	static final long serialVersionUID = 1L;

	public ProfList()
	{
		super(Intl.intl("Profiles"), ProfRec.class);
	}
}
