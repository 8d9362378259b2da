package eltabex.domain.evac;

/**
 * An FDS+Evac EVSS: an incline (stairs, ramp) in an evacuation mesh, changing the agents' speeds.
 */
public class Evss extends AEvacObj {
	static final long serialVersionUID = 1L;

	public Evss(String name) {
		super(name);
		setDefaults(this);
	}

	public static void setDefaults(Evss obj) {
		obj.setProp("FYI", null);
		obj.setProp("XB", newXB());
		obj.setProp("IOR", 0);
		obj.setProp("MESH_ID", null);
		obj.setProp("HEIGHT", null);
		obj.setProp("HEIGHT0", null);
		obj.setProp("FAC_V0_UP", null);
		obj.setProp("FAC_V0_DOWN", null);
		obj.setProp("FAC_V0_HORI", null);
		obj.setProp("COLOR_INDEX", null);
	}
}
