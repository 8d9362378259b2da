/*
 * Writes each Isosurface as an ISOF record: the quantity, written through the shared QuantityMap,
 * and the list of values at which surfaces are drawn.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.Isosurface;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.QuantityMap;

/**
 * Writes the isosurfaces as ISOF records: the quantity and the values whose
 * surfaces are drawn.
 */
public class IsofRenderer extends AFDS6Renderer {

    private final QuantityMap d_quantities;

    public IsofRenderer(QuantityMap quantities) {
        d_quantities = quantities;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(Isosurface.class);
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        Isosurface isof = (Isosurface) obj;
        FDSRenderRecord rec = FDS6Const.newRenderRecord("ISOF");
        // The quantity goes under QUANTITY, with SPEC_ID as its species key; the other key slots
        // are passed null.
        d_quantities.renderQuantity(rec, "QUANTITY", null, "SPEC_ID", null, null, null, isof.getQuantity());
        rec.setValue("VALUE", isof.getValues());
        pw.render(rec, isof);
        return true;
    }
}
