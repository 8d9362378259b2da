package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Map;

import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Writes tables as TABL records, one per row (TABLE_DATA).
 */
public final class TableRenderer {

    private TableRenderer() {
    }

    /**
     * @return a new TABL ID made of the name of the object the table belongs
     *         to and the parameter referring to it
     */
    public static String createID(FDSNameMap nameMap, String baseName, String paramName) {
        return nameMap.generateName("TABL", baseName + "_" + paramName);
    }

    /**
     * Write the tables, given as rows of values, under their IDs.
     */
    public static void render(IFDSRecordRenderer pw, Map<String, List<List<Double>>> tables) {
        for (Map.Entry<String, List<List<Double>>> e : tables.entrySet()) {
            for (List<Double> row : e.getValue()) {
                FDSRenderRecord rec = FDS6Const.newRenderRecord("TABL");
                rec.setValue("ID", e.getKey());
                rec.setValue("TABLE_DATA", row);
                pw.render(rec, null);
            }
        }
    }
}
