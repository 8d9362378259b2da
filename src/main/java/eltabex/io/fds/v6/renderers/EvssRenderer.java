package eltabex.io.fds.v6.renderers;

import eltabex.domain.evac.Evss;

/**
 * Writes the inclines (stairs and ramps) of the evacuation meshes as EVSS records.
 */
public class EvssRenderer extends AEvacRenderer {

    public EvssRenderer() {
        super("EVSS", Evss.class, "FYI", "XB", "IOR", "MESH_ID", "HEIGHT", "HEIGHT0", "FAC_V0_UP",
                "FAC_V0_DOWN", "FAC_V0_HORI", "COLOR_INDEX");
    }
}
