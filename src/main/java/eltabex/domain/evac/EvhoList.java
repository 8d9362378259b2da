package eltabex.domain.evac;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's EVHO records, in groups. */
public class EvhoList extends Composite<Evho> {
	static final long serialVersionUID = 1L;

	public EvhoList() {
		super(Intl.intl("Evacuation Holes"), Evho.class);
	}
}
