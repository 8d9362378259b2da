package eltabex.domain.evac;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's ENTR records, in groups. */
public class EntrList extends Composite<Entr> {
	static final long serialVersionUID = 1L;

	public EntrList() {
		super(Intl.intl("Entries"), Entr.class);
	}
}
