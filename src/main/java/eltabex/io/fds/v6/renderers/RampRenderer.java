package eltabex.io.fds.v6.renderers;

import java.util.Map;

import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Writes ramps as RAMP records, one per point: T (or X for a ramp over
 * position) and F.
 */
public final class RampRenderer {

    private RampRenderer() {
    }

    /**
     * @return a new RAMP ID made of the name of the object the ramp belongs to
     *         and the parameter referring to it
     */
    public static String createID(FDSNameMap nameMap, String baseName, String paramName) {
        return nameMap.generateName("RAMP", baseName + "_" + paramName);
    }

    /**
     * Write the ramps under their IDs.
     *
     * @param pins
     *            the connection renderer of the export; ramps take no
     *            control inputs
     */
    public static void render(IFDSRecordRenderer pw, Map<String, Ramp> ramps, PinConnectionRenderer pins) {
        for (Map.Entry<String, Ramp> e : ramps.entrySet()) {
            Ramp ramp = e.getValue();
            String inName = (ramp.getDefaultInput() == RampInputs.XPOS) ? "X" : "T";
            for (Ramp.Entry point : ramp.getRecords()) {
                FDSRenderRecord rec = FDS6Const.newRenderRecord("RAMP");
                rec.setValue("ID", e.getKey());
                rec.setValue(inName, point.t);
                rec.setValue("F", point.f);
                pw.render(rec, null);
            }
        }
    }
}
