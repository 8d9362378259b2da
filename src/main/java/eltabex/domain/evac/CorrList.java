package eltabex.domain.evac;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's CORR records, in groups. */
public class CorrList extends Composite<Corr> {
	static final long serialVersionUID = 1L;

	public CorrList() {
		super(Intl.intl("Corridors"), Corr.class);
	}
}
