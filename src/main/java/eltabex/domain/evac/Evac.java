package eltabex.domain.evac;

/**
 * An FDS+Evac EVAC: the agents placed in a region at the start, of a person type (PERS_ID).
 */
public class Evac extends AEvacObj {
	static final long serialVersionUID = 1L;

	public Evac(String name) {
		super(name);
		setDefaults(this);
	}

	public static void setDefaults(Evac obj) {
		obj.setProp("FYI", null);
		obj.setProp("XB", newXB());
		obj.setProp("MESH_ID", null);
		obj.setProp("PERS_ID", null);
		obj.setProp("NUMBER_INITIAL_PERSONS", null);
		obj.setProp("AGENT_TYPE", null);
		obj.setProp("ANGLE", null);
		obj.setProp("FLOW_FIELD_ID", null);
		obj.setProp("AVATAR_RGB", null);
		obj.setProp("KNOWN_DOOR_PROBS", null);
	}
}
