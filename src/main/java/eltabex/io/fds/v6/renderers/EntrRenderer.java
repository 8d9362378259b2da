package eltabex.io.fds.v6.renderers;

import eltabex.domain.evac.Entr;

/**
 * Writes the entries, where agents come into the evacuation meshes as ENTR records.
 */
public class EntrRenderer extends AEvacRenderer {

    public EntrRenderer() {
        super("ENTR", Entr.class, "FYI", "XB", "MESH_ID", "PERS_ID", "IOR", "MAX_FLOW", "MAX_HUMANS",
                "TIME_START", "TIME_STOP", "AVATAR_RGB", "FLOW_FIELD_ID", "KNOWN_DOOR_PROBS");
    }
}
