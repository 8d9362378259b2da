/*
 * Turns each ExSpec into a SPEC record, skipping the reaction fuel and the predefined AIR and
 * PRODUCTS species; render returns false for those, so nothing is written. Lumped species list
 * their components with mass or volume fractions, while primitive species get a formula or
 * molecular weight plus their property values. Property values go through renderVariant together
 * with d_ramps and the shared FDSNameMap. Ramps gathered in d_ramps are written all at once by
 * doneRendering through RampRenderer, which also gets the pin connections, and then the map is
 * emptied.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Writes the gas species as SPEC records: species FDS knows by name, species
 * given by molecular weight or formula with their properties, and lumped
 * species made of others. The reaction's own fuel is written by its REAC, and
 * the lumped species of the simple chemistry model (AIR, PRODUCTS) are made by
 * FDS.
 */
public class ExSpecRenderer extends AFDS6Renderer {

    private final FDSNameMap d_nameMap;
    private final PinConnectionRenderer d_pins;
    /**
     * Ramps gathered while species are rendered, keyed by ramp ID; LinkedHashMap keeps them in the
     * order they were added, which is the order doneRendering writes them.
     */
    private final Map<String, Ramp> d_ramps = new LinkedHashMap<String, Ramp>();

    public ExSpecRenderer(FDSNameMap nameMap, PinConnectionRenderer pins) {
        d_nameMap = nameMap;
        d_pins = pins;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(ExSpec.class);
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        ExSpec spec = (ExSpec) obj;
        String name = spec.getName();
        if ((spec.getType() == ExSpec.REACTION_FUEL) || ((spec.getType() == ExSpec.PREDEFINED)
                && (name.equals("AIR") || name.equals("PRODUCTS"))))
            return false;

        FDSRenderRecord rec = FDS6Const.newRenderRecord("SPEC");
        rec.setValue("ID", name);
        if (spec.getFYI().trim().length() > 0)
            rec.setValue("FYI", spec.getFYI().trim());

        // SPEC_ID and the fraction list are parallel lists, both in the composition map's
        // iteration order. For example, a LUMPED_MASS species made of O2 at 0.23 and N2 at 0.77
        // gives SPEC_ID=O2,N2 and MASS_FRACTION=0.23,0.77.
        if ((spec.getType() == ExSpec.LUMPED_MASS) || (spec.getType() == ExSpec.LUMPED_VOLUME)) {
            List<String> ids = new ArrayList<String>();
            List<Double> fracs = new ArrayList<Double>();
            for (Map.Entry<ExSpec, Double> e : spec.getComposition().entrySet()) {
                ids.add(e.getKey().getName());
                fracs.add(e.getValue());
            }
            rec.setValue("SPEC_ID", ids);
            rec.setValue((spec.getType() == ExSpec.LUMPED_MASS) ? "MASS_FRACTION" : "VOLUME_FRACTION", fracs);
        }
        else if (spec.getType() == ExSpec.PRIMITIVE) {
            // A formula wins over the molecular weight. MW is written only when it is set and
            // positive, so a species with a zero or missing weight and no formula gets neither
            // key.
            if (spec.getWtType() == ExSpec.WT_FORMULA)
                rec.setValue("FORMULA", spec.getChemFormula());
            else if ((spec.getMolecularWeight() != null) && (spec.getMolecularWeight().getValueNoUnit() > 0))
                rec.setValue("MW", spec.getMolecularWeight());
            renderPrimParams(rec, name, spec.getPrimParams());
        }
        // MASS_FRACTION_0 is set for every species that reaches this point, lumped or primitive.
        rec.setValue("MASS_FRACTION_0", spec.getMassFrac0());

        renderCustomFDSProps(rec, spec);
        pw.render(rec, spec);
        return true;
    }

    @Override
    protected void doneRendering(IFDSRecordRenderer pw) {
        // Ramps are collected over all species and written in one go here. Clearing the map makes
        // a later rendering pass start empty.
        RampRenderer.render(pw, d_ramps, d_pins);
        d_ramps.clear();
    }

    /**
     * The first four properties are always handed to renderVariant along with a RAMP_ key. The
     * next six are passed with a null ramp key, and only when their flag says they are set.
     * REFERENCE_TEMPERATURE, SIGMALJ and EPSILONKLJ are written only when set, and AEROSOL only
     * when true. The solid density, solid conductivity, mean diameter and RADCAL_ID are passed
     * every time.
     */
    private void renderPrimParams(FDSRenderRecord rec, String name, ExSpec.PrimitiveParams pp) {
        renderVariant(rec, d_nameMap, d_ramps, name, pp.getSpecHeat(), "SPECIFIC_HEAT", "RAMP_CP");
        renderVariant(rec, d_nameMap, d_ramps, name, pp.getSpecHeatLiquid(), "SPECIFIC_HEAT_LIQUID", "RAMP_CP_L");
        renderVariant(rec, d_nameMap, d_ramps, name, pp.getDiffusivity(), "DIFFUSIVITY", "RAMP_D");
        renderVariant(rec, d_nameMap, d_ramps, name, pp.getViscosity(), "VISCOSITY", "RAMP_MU");
        if (pp.isDensityLiquidSet())
            renderVariant(rec, d_nameMap, d_ramps, name, pp.getDensityLiquid(), "DENSITY_LIQUID", null);
        if (pp.isVapTempSet())
            renderVariant(rec, d_nameMap, d_ramps, name, pp.getVapTemp(), "VAPORIZATION_TEMPERATURE", null);
        if (pp.isMeltingTempSet())
            renderVariant(rec, d_nameMap, d_ramps, name, pp.getMeltTemp(), "MELTING_TEMPERATURE", null);
        if (pp.isHoVaporizationSet())
            renderVariant(rec, d_nameMap, d_ramps, name, pp.getHoVaporization(), "HEAT_OF_VAPORIZATION", null);
        if (pp.isEoFormationSet())
            renderVariant(rec, d_nameMap, d_ramps, name, pp.getEoFormation(), "ENTHALPY_OF_FORMATION", null);
        if (pp.isHVRefTempSet())
            renderVariant(rec, d_nameMap, d_ramps, name, pp.getHVRefTemp(), "H_V_REFERENCE_TEMPERATURE", null);
        if (pp.isRefEnthalpySet())
            renderVariant(rec, d_nameMap, d_ramps, name, pp.getRefEnthalpy(), "REFERENCE_ENTHALPY", null);
        if (pp.isRefTempSet())
            rec.setValue("REFERENCE_TEMPERATURE", pp.getRefTemp());
        if (pp.isSigmaLJSet())
            rec.setValue("SIGMALJ", pp.getSigmaLJ());
        if (pp.isEpsilonKLJSet())
            rec.setValue("EPSILONKLJ", pp.getEpsilonKLJ());
        if (pp.isAerosol())
            rec.setValue("AEROSOL", true);
        rec.setValue("DENSITY_SOLID", pp.getDensitySolid());
        rec.setValue("CONDUCTIVITY_SOLID", pp.getConductivitySolid());
        rec.setValue("MEAN_DIAMETER", pp.getMeanDiameter());
        rec.setValue("RADCAL_ID", pp.getRadCalSurrogate(), false);
    }
}
