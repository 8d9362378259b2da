/*
 * Holds a DOOR record's parameters as AEvacObj properties, which the constructor fills with
 * defaults: a zero-size XB in meters, IOR 0, and null for the rest.
 */
package eltabex.domain.evac;

/**
 * An FDS+Evac DOOR: a passage from an evacuation mesh to another node (TO_NODE).
 */
public class Door extends AEvacObj {
	static final long serialVersionUID = 1L;

	public Door(String name) {
		super(name);
		setDefaults(this);
	}

	/**
	 * Puts each key, even with a null value, so every parameter is listed, in this order, in the
	 * LinkedHashMap.
	 */
	public static void setDefaults(Door obj) {
		obj.setProp("FYI", null);
		obj.setProp("XB", newXB());
		obj.setProp("IOR", 0);
		obj.setProp("MESH_ID", null);
		obj.setProp("XYZ", null);
		obj.setProp("TO_NODE", null);
		obj.setProp("VENT_FFIELD", null);
		obj.setProp("EXIT_SIGN", null);
		obj.setProp("KEEP_XY", null);
		obj.setProp("WIDTH", null);
		obj.setProp("HEIGHT", null);
		obj.setProp("MAX_FLOW", null);
		obj.setProp("TIME_OPEN", null);
		obj.setProp("TIME_CLOSE", null);
		obj.setProp("CHECK_FLOW", null);
		obj.setProp("COLOR_INDEX", null);
	}
}
