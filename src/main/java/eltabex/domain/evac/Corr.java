package eltabex.domain.evac;

/**
 * An FDS+Evac CORR: a corridor or stairway leading to another node (TO_NODE).
 */
public class Corr extends AEvacObj {
	static final long serialVersionUID = 1L;

	public Corr(String name) {
		super(name);
		setDefaults(this);
	}

	public static void setDefaults(Corr obj) {
		obj.setProp("FYI", null);
		obj.setProp("XB", newXB());
		obj.setProp("XB1", null);
		obj.setProp("XB2", null);
		obj.setProp("TO_NODE", null);
		obj.setProp("MAX_HUMANS_INSIDE", null);
		obj.setProp("EFF_LENGTH", null);
		obj.setProp("EFF_WIDTH", null);
		obj.setProp("FAC_SPEED", null);
		obj.setProp("COLOR_INDEX", null);
	}
}
