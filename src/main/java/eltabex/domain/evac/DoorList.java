package eltabex.domain.evac;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's DOOR records, in groups. */
public class DoorList extends Composite<Door> {
	static final long serialVersionUID = 1L;

	public DoorList() {
		super(Intl.intl("Doors"), Door.class);
	}
}
