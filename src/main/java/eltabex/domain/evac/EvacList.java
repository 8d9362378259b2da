package eltabex.domain.evac;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's EVAC records, in groups. */
public class EvacList extends Composite<Evac> {
	static final long serialVersionUID = 1L;

	public EvacList() {
		super(Intl.intl("Evacuation Groups"), Evac.class);
	}
}
