/*
 * Holds an EXIT record's parameters as AEvacObj properties, which the constructor fills with
 * defaults: a zero-size XB in meters, IOR 0, and null for the rest.
 */
package eltabex.domain.evac;

/**
 * An FDS+Evac EXIT: where agents leave the evacuation mesh.
 */
public class Exit extends AEvacObj {
	static final long serialVersionUID = 1L;

	public Exit(String name) {
		super(name);
		setDefaults(this);
	}

	/**
	 * Compared with Door, it has no TO_NODE, EXIT_SIGN or KEEP_XY, and adds COUNT_ONLY.
	 */
	public static void setDefaults(Exit obj) {
		obj.setProp("FYI", null);
		obj.setProp("XB", newXB());
		obj.setProp("IOR", 0);
		obj.setProp("MESH_ID", null);
		obj.setProp("XYZ", null);
		obj.setProp("VENT_FFIELD", null);
		obj.setProp("WIDTH", null);
		obj.setProp("HEIGHT", null);
		obj.setProp("MAX_FLOW", null);
		obj.setProp("TIME_OPEN", null);
		obj.setProp("TIME_CLOSE", null);
		obj.setProp("CHECK_FLOW", null);
		obj.setProp("COUNT_ONLY", null);
		obj.setProp("COLOR_INDEX", null);
	}
}
