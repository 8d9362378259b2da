/*
 * Builds a Material from each MATL record, with a new SolidPyrolysis and thermal properties.
 * Conductivity and specific heat are either constants or temperature RAMPs, and density,
 * emissivity and absorption are also read, with a default ThermalProps filling in what the record
 * omits. The name is checked first, and the material is fully built before existsStatus is
 * consulted. Only a new material is added to the material manager; any other status becomes
 * process's return value through convertToReturn.
 */
package eltabex.io.fds.v6.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * MATL record parser: the solid materials and their thermal properties.
 * Pyrolysis reactions are not imported.
 */
public class MaterialParser extends AFDS6Parser {

    public MaterialParser(FDS6ParsingInfo info) {
        super(info);
    }

    @Override
    public void getRecordTypes(Set<String> acceptedTypes) {
        acceptedTypes.add("MATL");
    }

    @Override
    public void getUnsupportedFields(String recordType, Set<String> rejectedFieldsSet) {
        // These are the pyrolysis reaction fields, declared unsupported because no reactions are
        // imported.
        rejectedFieldsSet.add("N_REACTIONS");
        rejectedFieldsSet.add("A");
        rejectedFieldsSet.add("E");
        rejectedFieldsSet.add("REFERENCE_TEMPERATURE");
        rejectedFieldsSet.add("HEAT_OF_REACTION");
        rejectedFieldsSet.add("NU_MATL");
        rejectedFieldsSet.add("MATL_ID");
        rejectedFieldsSet.add("NU_SPEC");
        rejectedFieldsSet.add("SPEC_ID");
    }

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        String name = rec.getString("ID");
        if (!checkName(rec, name))
            return false;

        // This default instance only supplies fallback conductivity, specific heat and density for
        // fields the record leaves out.
        ThermalProps def = new ThermalProps();
        IHeatBasedValue conductivity = parseHeatBased(rec, "CONDUCTIVITY", UnitSystem.CONDUCTIVITY, def.d_conductivity);
        IHeatBasedValue specificHeat = parseHeatBased(rec, "SPECIFIC_HEAT", UnitSystem.SPECIFIC_HEAT, def.d_specificHeat);
        // Only DENSITY falls back to the ThermalProps default. EMISSIVITY and
        // ABSORPTION_COEFFICIENT take whatever the getters return with their true flag.
        UnitDouble density = rec.contains("DENSITY") ? rec.getUnitDouble("DENSITY") : def.d_density;
        double emissivity = rec.getDouble("EMISSIVITY", true);
        UnitDouble absorption = rec.getUnitDouble("ABSORPTION_COEFFICIENT", true);
        ThermalProps props = new ThermalProps(conductivity, density, specificHeat, emissivity, absorption);

        Material mat = new Material(name, new SolidPyrolysis(), props);
        String fyi = rec.getString("FYI");
        if (fyi != null)
            mat.setFYI(fyi);
        parseCustomFDSProps(mat, rec);

        // existsStatus receives the finished material. Any status other than STATUS_NEW returns
        // early, and nothing is added to the manager.
        int status = existsStatus(rec, mat, Material.class);
        if (status != STATUS_NEW)
            return convertToReturn(status);
        getContainer().getMaterialMgr().add(mat);
        flagObjectAdded(mat);
        return true;
    }

    /**
     * A constant value, or a RAMP of it over temperature (field + "_RAMP").
     */
    private IHeatBasedValue parseHeatBased(FDSParseRecord rec, String field, int unitType, IHeatBasedValue def)
            throws FDSRecordFormatException {
        // The _RAMP field takes precedence: with both CONDUCTIVITY and CONDUCTIVITY_RAMP present,
        // only the ramp is used.
        String rampField = field + "_RAMP";
        if (rec.contains(rampField)) {
            String id = rec.getString(rampField);
            // The ramp is looked up with heat as its input and the given unit type. A missing ramp
            // fails the record instead of falling back to the constant.
            Ramp ramp = getParsingInfo().getRamp(id, RampInputs.HEAT, unitType, true);
            if (ramp == null) {
                throw new FDSRecordFormatException(rec,
                        String.format(Intl.intl("The RAMP, \"%s\", does not exist."), id));
            }
            return new IHeatBasedValue.Custom(ramp);
        }
        if (rec.contains(field))
            return new IHeatBasedValue.Constant(rec.getUnitDouble(field));
        // def comes from a default ThermalProps, so a property given neither as a constant nor as
        // a ramp keeps the model default.
        return def;
    }
}
