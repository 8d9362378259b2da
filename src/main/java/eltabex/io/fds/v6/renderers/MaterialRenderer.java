/*
 * Writes each Material as a MATL record: thermal properties, followed by solid or liquid
 * pyrolysis. IDs come from the shared FDSNameMap in the MATL group, so a material cited as a
 * reaction residue gets the same ID as its own record. A solid material's reactions fill parallel
 * per-reaction lists and (product, reaction) arrays. Ramped thermal properties are stored in
 * d_ramps and written together by doneRendering.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Writes the solid and liquid materials as MATL records: thermal properties
 * (constant or ramped over temperature) and the pyrolysis reactions with
 * their products.
 */
public class MaterialRenderer extends AFDS6Renderer {

    private final FDSNameMap d_nameMap;
    private final PinConnectionRenderer d_pins;
    private final Map<String, Ramp> d_ramps = new LinkedHashMap<String, Ramp>();

    public MaterialRenderer(FDSNameMap nameMap, PinConnectionRenderer pins) {
        d_nameMap = nameMap;
        d_pins = pins;
    }

    /**
     * @return the MATL ID of the material in this export
     */
    public String getID(Material mat) {
        // mapToName fixes the ID on the first call for a material and returns it on every later
        // call. This lets a residue name a material before or after that material's own record is
        // written.
        return d_nameMap.mapToName("MATL", mat);
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(Material.class);
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        Material mat = (Material) obj;
        String id = getID(mat);
        FDSRenderRecord rec = FDS6Const.newRenderRecord("MATL");
        rec.setValue("ID", id);
        if ((mat.getFYI() != null) && (mat.getFYI().trim().length() > 0))
            rec.setValue("FYI", mat.getFYI().trim());

        ThermalProps tp = mat.getThermalProps();
        rec.setValue("DENSITY", tp.d_density);
        renderHeatBased(rec, id, "CONDUCTIVITY", tp.d_conductivity);
        renderHeatBased(rec, id, "SPECIFIC_HEAT", tp.d_specificHeat);
        // DENSITY, CONDUCTIVITY and SPECIFIC_HEAT are always passed. Emissivity and absorption use
        // the three-argument setValue with false.
        rec.setValue("EMISSIVITY", tp.d_emissivity, false);
        rec.setValue("ABSORPTION_COEFFICIENT", tp.d_absorptionCoeff, false);

        // A material without pyrolysis, or with another pyrolysis type, gets only its thermal
        // properties.
        if (mat.getPyrolysis() instanceof SolidPyrolysis)
            renderSolid(rec, (SolidPyrolysis) mat.getPyrolysis());
        else if (mat.getPyrolysis() instanceof LiquidPyrolysis)
            renderLiquid(rec, (LiquidPyrolysis) mat.getPyrolysis());

        renderCustomFDSProps(rec, mat);
        pw.render(rec, mat);
        return true;
    }

    @Override
    protected void doneRendering(IFDSRecordRenderer pw) {
        RampRenderer.render(pw, d_ramps, d_pins);
        d_ramps.clear();
    }

    /**
     * A constant value is written under the key itself. A custom curve gets an ID from
     * RampRenderer.createID and is stored in d_ramps, and that ID is written under the key plus
     * _RAMP, for example CONDUCTIVITY_RAMP. Any other value writes nothing.
     */
    private void renderHeatBased(FDSRenderRecord rec, String id, String name, IHeatBasedValue val) {
        if (val instanceof IHeatBasedValue.Constant)
            rec.setValue(name, ((IHeatBasedValue.Constant) val).value);
        else if (val instanceof IHeatBasedValue.Custom) {
            String rampID = RampRenderer.createID(d_nameMap, id, name + "_RAMP");
            d_ramps.put(rampID, ((IHeatBasedValue.Custom) val).value);
            rec.setValue(name + "_RAMP", rampID);
        }
    }

    private void renderSolid(FDSRenderRecord rec, SolidPyrolysis pyro) {
        List<SolidReaction> reacs = pyro.getReactions();
        // Without reactions, N_REACTIONS and all the reaction keys are left out.
        if (reacs.isEmpty())
            return;
        rec.setValue("N_REACTIONS", reacs.size());
        // Entry i of each list belongs to reaction i. A null keeps the position when a reaction
        // uses the other rate form: with reaction 0 given by A and E and reaction 1 by a reference
        // temperature, A=a0,null and REFERENCE_TEMPERATURE=null,t1.
        List<Object> a = new ArrayList<Object>(), e = new ArrayList<Object>(), refTemp = new ArrayList<Object>(),
                range = new ArrayList<Object>(), rate = new ArrayList<Object>(), ns = new ArrayList<Object>(),
                nt = new ArrayList<Object>(), threshold = new ArrayList<Object>(), heat = new ArrayList<Object>(),
                hoc = new ArrayList<Object>();
        // These are two-dimensional arrays indexed (product, reaction), filled by renderResidues.
        FDSArray<Object> nuMatl = new FDSArray<Object>(FDS6Const.SURF_LAYER_DIMENSIONS);
        FDSArray<Object> matlId = new FDSArray<Object>(FDS6Const.SURF_LAYER_DIMENSIONS);
        FDSArray<Object> nuSpec = new FDSArray<Object>(FDS6Const.SURF_LAYER_DIMENSIONS);
        FDSArray<Object> specId = new FDSArray<Object>(FDS6Const.SURF_LAYER_DIMENSIONS);
        for (int i = 0; i < reacs.size(); i++) {
            SolidReaction.Rate r = reacs.get(i).d_rate;
            boolean ae = r.d_spec instanceof SolidReaction.Rate.AESpec;
            boolean ref = r.d_spec instanceof SolidReaction.Rate.RefTempSpec;
            a.add(ae ? ((SolidReaction.Rate.AESpec) r.d_spec).d_a : null);
            e.add(ae ? ((SolidReaction.Rate.AESpec) r.d_spec).d_e : null);
            SolidReaction.Rate.RefTempSpec rs = ref ? (SolidReaction.Rate.RefTempSpec) r.d_spec : null;
            refTemp.add(ref ? rs.d_refTemp : null);
            // temperature differences and rates are kept in the units FDS takes (K, K/min)
            range.add(((rs != null) && (rs.d_pyrolysisRange != null)) ? rs.d_pyrolysisRange.getValueNoUnit() : null);
            rate.add(((rs != null) && (rs.d_heatingRate != null)) ? rs.d_heatingRate.getValueNoUnit() : null);
            ns.add(r.d_massFracExponent);
            nt.add(r.d_tempExponent);
            threshold.add(r.d_thresholdTemp);
            ReacByproducts by = reacs.get(i).d_byproducts;
            heat.add(by.d_heat);
            // The pyrolysis-wide heat of combustion is repeated once for each reaction.
            hoc.add(pyro.d_heatOfCombustion);
            renderResidues(by, i, nuMatl, matlId, nuSpec, specId);
        }
        rec.setValue("A", a);
        rec.setValue("E", e);
        rec.setValue("REFERENCE_TEMPERATURE", refTemp);
        rec.setValue("PYROLYSIS_RANGE", range);
        rec.setValue("HEATING_RATE", rate);
        rec.setValue("N_S", ns);
        rec.setValue("N_T", nt);
        rec.setValue("THRESHOLD_TEMPERATURE", threshold);
        rec.setValue("HEAT_OF_REACTION", heat);
        rec.setValue("HEAT_OF_COMBUSTION", hoc);
        rec.setValue("MATL_ID", matlId);
        rec.setValue("NU_MATL", nuMatl);
        rec.setValue("SPEC_ID", specId);
        rec.setValue("NU_SPEC", nuSpec);
    }

    /**
     * A liquid writes a single reaction. Null material arrays are passed so that material residues
     * are never added to it.
     */
    private void renderLiquid(FDSRenderRecord rec, LiquidPyrolysis pyro) {
        if (pyro.d_reaction == null)
            return;
        rec.setValue("N_REACTIONS", 1);
        rec.setValue("BOILING_TEMPERATURE", pyro.d_reaction.d_rate.d_boilingTemp);
        rec.setValue("HEAT_OF_REACTION", pyro.d_reaction.d_byproducts.d_heat);
        rec.setValue("HEAT_OF_COMBUSTION", pyro.d_heatOfCombust);
        FDSArray<Object> nuSpec = new FDSArray<Object>(FDS6Const.SURF_LAYER_DIMENSIONS);
        FDSArray<Object> specId = new FDSArray<Object>(FDS6Const.SURF_LAYER_DIMENSIONS);
        renderResidues(pyro.d_reaction.d_byproducts, 0, null, null, nuSpec, specId);
        rec.setValue("SPEC_ID", specId);
        rec.setValue("NU_SPEC", nuSpec);
    }

    /**
     * Put the products of reaction <code>reac</code> into the yield and ID
     * arrays, indexed (product, reaction).
     */
    private void renderResidues(ReacByproducts by, int reac, FDSArray<Object> nuMatl, FDSArray<Object> matlId,
            FDSArray<Object> nuSpec, FDSArray<Object> specId) {
        // Separate counters pack materials and species in their own arrays. For reaction 1 with
        // residues X (material, 0.3) and Y (species, 0.7), the result is matlId(0,1)=X,
        // nuMatl(0,1)=0.3, specId(0,1)=Y and nuSpec(0,1)=0.7. A residue with no type is skipped
        // and takes no slot.
        int nMatl = 0, nSpec = 0;
        for (ReacByproducts.Residue res : by.getResidues()) {
            if (res.d_type == null)
                continue;
            if ((res.d_type instanceof Material) && (matlId != null)) {
                matlId.set(getID((Material) res.d_type), nMatl, reac);
                nuMatl.set(res.d_fraction, nMatl++, reac);
            }
            else if (res.d_type instanceof ExSpec) {
                specId.set(res.d_type.getName(), nSpec, reac);
                nuSpec.set(res.d_fraction, nSpec++, reac);
            }
        }
    }
}
