package eltabex.io.fds.v6;

import java.util.LinkedHashMap;
import java.util.Map;

import eltabex.domain.ExSpec;
import eltabex.domain.INamed;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.particle.Particle;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.io.fds.FDSRenderRecord;

/**
 * The FDS names of the output quantities (QUANTITY on DEVC, SLCF, ...).
 */
public class QuantityMap {

    private final Map<String, Quantity> d_byName = new LinkedHashMap<>();

    public QuantityMap() {
        for (Quantity q : Quantity.values())
            put(q.fdsName, q);
    }

    private void put(String fdsName, Quantity q) {
        d_byName.put(fdsName, q);
    }

    /**
     * @param fdsName
     *            an FDS quantity name (any case)
     * @return the quantity, or null if the name is unknown
     */
    public Quantity getQuantity(String fdsName) {
        return (fdsName == null) ? null : d_byName.get(fdsName.trim().toUpperCase());
    }

    /**
     * Write an output quantity and the ID of the species, particle, material,
     * duct or node it is measured for.
     *
     * @param partField
     *            ... {@code nodeField}: the parameters taking those IDs, null
     *            where the record has none
     */
    public void renderQuantity(FDSRenderRecord rec, String quantityField, String partField, String specField,
            String matlField, String ductField, String nodeField, IQuantity quantity) {
        if (quantity == null)
            return;
        rec.setValue(quantityField, quantity.get().fdsName);
        if (!(quantity instanceof ObjectQuantity))
            return;
        INamed obj = ((ObjectQuantity) quantity).getObject();
        String field = (obj instanceof Particle) ? partField : (obj instanceof ExSpec) ? specField
                : (obj instanceof Material) ? matlField : (obj instanceof HvacDuct) ? ductField
                        : (obj instanceof HvacNode) ? nodeField : null;
        if (field != null)
            rec.setValue(field, obj.getName());
    }
}
