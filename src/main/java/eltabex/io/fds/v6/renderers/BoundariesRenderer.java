/*
 * Writes one BNDF record for each quantity of each boundary output, letting the quantity map fill
 * in the quantity and its qualifiers. For a particle quantity, PART_ID is then set again to the ID
 * the name map gives that particle. The inherited collection render reports whether any record was
 * written.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.BoundaryOutput;
import eltabex.domain.particle.Particle;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.QuantityMap;

/**
 * Writes the quantities recorded on solid boundaries as BNDF records; a
 * particle quantity names the particle by the ID it was written under.
 */
public class BoundariesRenderer extends AFDS6Renderer {

    private final QuantityMap d_quantities;
    private final FDSNameMap d_nameMap;

    public BoundariesRenderer(QuantityMap quantities, FDSNameMap nameMap) {
        d_quantities = quantities;
        d_nameMap = nameMap;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(BoundaryOutput.class);
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        boolean any = false;
        for (IQuantity q : ((BoundaryOutput) obj).getQuantities()) {
            FDSRenderRecord rec = FDS6Const.newRenderRecord("BNDF");
            d_quantities.renderQuantity(rec, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID", null, null, q);
            // This second setValue follows renderQuantity, so a particle's PART_ID is the name-map
            // ID under which the particle record was exported.
            if ((q instanceof ObjectQuantity) && (((ObjectQuantity) q).getObject() instanceof Particle))
                rec.setValue("PART_ID", d_nameMap.getName(((ObjectQuantity) q).getObject()));
            pw.render(rec, obj);
            any = true;
        }
        // False for an output with no quantities, which writes nothing.
        return any;
    }
}
