/*
 * Turns each INIT record that has an XB box into an InitRegion with optional temperature, density
 * and per-species mass fractions, and adds it to the container's obstructions. process returns
 * false at once for records without XB. Otherwise it builds the region from ID and XB, fills in
 * the optional values, copies custom properties, registers the region and flags it as added.
 */
package eltabex.io.fds.v6.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.geom.InitRegion;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.units.UnitDouble;

/**
 * INIT record parser: regions of initial temperature, density and species
 * mass fractions. INIT records without XB (e.g. particle insertions) are kept
 * as additional records.
 */
public class InitParser extends AFDS6Parser {

    public InitParser(FDS6ParsingInfo info) {
        super(info);
    }

    @Override
    public void getRecordTypes(Set<String> acceptedTypes) {
        acceptedTypes.add("INIT");
    }

    @Override
    public void getUnsupportedFields(String recordType, Set<String> rejectedFieldsSet) {
        // none: unknown parameters are reported by the grammar
    }

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        // Without XB there is no box to build a region from, so false is returned before any name
        // is taken or geometry parsed.
        if (!rec.contains("XB"))
            return false;

        InitRegion init = new InitRegion(getValidName(rec, "ID", InitRegion.class),
                new AABoxGeom(parseBox(rec, "INIT", "XB", true)));
        if (rec.contains("TEMPERATURE"))
            init.setTemperature(rec.getUnitDouble("TEMPERATURE"));
        if (rec.contains("DENSITY"))
            init.setDensity(rec.getUnitDouble("DENSITY"));

        FDSArray<String> specIds = rec.getArray("SPEC_ID", false);
        FDSArray<UnitDouble> fracs = rec.getArray("MASS_FRACTION", false);
        if (specIds != null) {
            for (int i = 0; i < specIds.getTotalLength(); i++) {
                String id = specIds.get(i);
                // SPEC_ID and MASS_FRACTION are paired by index. A species whose fraction entry is
                // null is skipped silently, and all species are skipped when MASS_FRACTION is
                // absent.
                UnitDouble mf = (fracs != null) ? fracs.get(i) : null;
                if ((id == null) || (mf == null))
                    continue;
                ExSpec spec = getParsingInfo().findObject(ExSpec.class, id);
                // An unknown species only produces a warning and loses its fraction; the rest of
                // the record is still imported.
                if (spec == null) {
                    addWarning(rec,
                            String.format(Intl.intl("Species %s could not be found."), id),
                            Intl.intl("Ignoring its mass fraction."));
                    continue;
                }
                init.setSpecMF(spec, mf);
            }
        }
        parseCustomFDSProps(init, rec);
        getContainer().getObstructions().add(init);
        flagObjectAdded(init);
        return true;
    }
}
