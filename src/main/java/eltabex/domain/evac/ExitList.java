package eltabex.domain.evac;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's EXIT records, in groups. */
public class ExitList extends Composite<Exit> {
	static final long serialVersionUID = 1L;

	public ExitList() {
		super(Intl.intl("Exits"), Exit.class);
	}
}
