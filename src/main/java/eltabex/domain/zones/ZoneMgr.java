package eltabex.domain.zones;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
	The pressure zones of the model. It always holds the outer zone, the ambient around the model,
	which can be neither renamed nor deleted.
*/
public class ZoneMgr extends Composite<Zone> {
	static final long serialVersionUID = 1L;
	
	public ZoneMgr() {
		this(Intl.intl("Zones"));
	}
	
	public ZoneMgr(String name) {
		super(name, Zone.class);
		add(new Zone(Intl.intl("Outer Zone")));
	}
}
