package eltabex.domain.evac;

/**
 * An FDS+Evac EVHO: a region of an evacuation group (EVAC_ID) or person type (PERS_ID) where no agents are placed.
 */
public class Evho extends AEvacObj {
	static final long serialVersionUID = 1L;

	public Evho(String name) {
		super(name);
		setDefaults(this);
	}

	public static void setDefaults(Evho obj) {
		obj.setProp("FYI", null);
		obj.setProp("XB", newXB());
		obj.setProp("EVAC_ID", null);
		obj.setProp("PERS_ID", null);
		obj.setProp("MESH_ID", null);
	}
}
