package eltabex.domain.evac;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's PERS records, in groups. */
public class PersList extends Composite<Pers> {
	static final long serialVersionUID = 1L;

	public PersList() {
		super(Intl.intl("Person Types"), Pers.class);
	}
}
