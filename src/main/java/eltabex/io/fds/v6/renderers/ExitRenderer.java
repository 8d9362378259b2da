package eltabex.io.fds.v6.renderers;

import eltabex.domain.evac.Exit;

/**
 * Writes the exits, where agents leave the evacuation meshes as EXIT records.
 */
public class ExitRenderer extends AEvacRenderer {

    public ExitRenderer() {
        super("EXIT", Exit.class, "FYI", "XB", "IOR", "MESH_ID", "XYZ", "VENT_FFIELD", "WIDTH", "HEIGHT",
                "MAX_FLOW", "TIME_OPEN", "TIME_CLOSE", "CHECK_FLOW", "COUNT_ONLY", "COLOR_INDEX");
    }
}
