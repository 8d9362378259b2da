package eltabex.io.fds.v6.renderers;

import eltabex.domain.evac.Corr;

/**
 * Writes the corridors between evacuation nodes as CORR records.
 */
public class CorrRenderer extends AEvacRenderer {

    public CorrRenderer() {
        super("CORR", Corr.class, "FYI", "XB", "XB1", "XB2", "TO_NODE", "MAX_HUMANS_INSIDE", "EFF_LENGTH",
                "EFF_WIDTH", "FAC_SPEED", "COLOR_INDEX");
    }
}
