package eltabex.domain.evac;

/**
 * An FDS+Evac PERS: a person type, the properties of the agents that use it.
 */
public class Pers extends AEvacObj {
	static final long serialVersionUID = 1L;

	public Pers(String name) {
		super(name);
		setDefaults(this);
	}

	public static void setDefaults(Pers obj) {
		obj.setProp("FYI", null);
		obj.setProp("DEFAULT_PROPERTIES", null);
		obj.setProp("VELOCITY_DIST", null);
		obj.setProp("DIAMETER_DIST", null);
		obj.setProp("PRE_EVAC_DIST", null);
		obj.setProp("DET_EVAC_DIST", null);
		obj.setProp("TAU_EVAC", null);
		obj.setProp("AVATAR_RGB", null);
	}
}
