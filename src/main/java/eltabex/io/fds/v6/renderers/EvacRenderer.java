package eltabex.io.fds.v6.renderers;

import eltabex.domain.evac.Evac;

/**
 * Writes the initial agents of a region as EVAC records.
 */
public class EvacRenderer extends AEvacRenderer {

    public EvacRenderer() {
        super("EVAC", Evac.class, "FYI", "XB", "MESH_ID", "PERS_ID", "NUMBER_INITIAL_PERSONS", "AGENT_TYPE",
                "ANGLE", "FLOW_FIELD_ID", "AVATAR_RGB", "KNOWN_DOOR_PROBS");
    }
}
