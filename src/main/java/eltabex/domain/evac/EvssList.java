package eltabex.domain.evac;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's EVSS records, in groups. */
public class EvssList extends Composite<Evss> {
	static final long serialVersionUID = 1L;

	public EvssList() {
		super(Intl.intl("Inclines"), Evss.class);
	}
}
