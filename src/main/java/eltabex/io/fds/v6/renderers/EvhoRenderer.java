package eltabex.io.fds.v6.renderers;

import eltabex.domain.evac.Evho;

/**
 * Writes the regions kept free of initial agents as EVHO records.
 */
public class EvhoRenderer extends AEvacRenderer {

    public EvhoRenderer() {
        super("EVHO", Evho.class, "FYI", "XB", "EVAC_ID", "PERS_ID", "MESH_ID");
    }
}
