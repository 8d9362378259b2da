package eltabex.io.fds.v6.renderers;

import eltabex.domain.evac.Pers;

/**
 * Writes the person types, the properties of the agents that use them as PERS records.
 */
public class PersRenderer extends AEvacRenderer {

    public PersRenderer() {
        super("PERS", Pers.class, "FYI", "DEFAULT_PROPERTIES", "VELOCITY_DIST", "DIAMETER_DIST",
                "PRE_EVAC_DIST", "DET_EVAC_DIST", "TAU_EVAC", "AVATAR_RGB");
    }
}
