package eltabex.io.fds.v6.renderers;

import eltabex.domain.evac.Door;

/**
 * Writes the doors, through which agents move to another node as DOOR records.
 */
public class DoorRenderer extends AEvacRenderer {

    public DoorRenderer() {
        super("DOOR", Door.class, "FYI", "XB", "IOR", "MESH_ID", "XYZ", "TO_NODE", "VENT_FFIELD", "EXIT_SIGN",
                "KEEP_XY", "WIDTH", "HEIGHT", "MAX_FLOW", "TIME_OPEN", "TIME_CLOSE", "CHECK_FLOW",
                "COLOR_INDEX");
    }
}
