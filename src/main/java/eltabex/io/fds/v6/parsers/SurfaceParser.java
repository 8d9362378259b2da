/*
 * Converts each SURF record into a Surface, whose description parseDesc chooses from the
 * parameters present. The surface then gets a color, FYI text and custom properties, and is added
 * to the surface manager only when existsStatus reports it new. parseDesc delegates to helpers
 * that each read one aspect of the record: heat release, air flow, species and particle injection,
 * temperature regulation, geometry, layered composition and leak path. Several of these helpers
 * share parseTimeFunc for TAU/RAMP pairs. Species, particles, materials and ramps are looked up in
 * the parsing info; a missing material or ramp fails the record, while a missing species or
 * particle only warns. LEAK_PATH zones are resolved through the ZoneParser given at construction.
 */
package eltabex.io.fds.v6.parsers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.IGeometry;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.LeakSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SpeciesInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.boundcond.surf.ZonePath;
import eltabex.domain.particle.Particle;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * SURF record parser. The kind of surface follows from what the record gives,
 * in this order: layers of materials (MATL_ID), a fire (HRRPUA, MLRPUA), a
 * flow (VEL, VOLUME_FLOW, MASS_FLUX_TOTAL, species MASS_FLUX; supply when
 * into the domain, exhaust when out), a front temperature or heat flux, a
 * leak path, adiabatic, else inert. Parameters the chosen kind has no use for
 * are reported, one warning per group.
 */
public class SurfaceParser extends AFDS6Parser {

    /**
     * The order matters: the first field present in this list becomes the flow rate, and the same
     * list decides whether the record has any flow rate at all.
     */
    private static final String[] RATE_FIELDS = { "VEL", "VOLUME_FLOW", "VOLUME_FLUX", "MASS_FLUX_TOTAL" };

    private final ZoneParser d_zones;

    /**
     * @param zones
     *            resolves the zone numbers of LEAK_PATH
     */
    public SurfaceParser(FDS6ParsingInfo info, ZoneParser zones) {
        super(info);
        d_zones = zones;
    }

    @Override
    public void getRecordTypes(Set<String> acceptedTypes) {
        acceptedTypes.add("SURF");
    }

    @Override
    public void getUnsupportedFields(String recordType, Set<String> rejectedFieldsSet) {
        rejectedFieldsSet.add("DEFAULT");
        rejectedFieldsSet.add("TEXTURE_MAP");
        rejectedFieldsSet.add("TEXTURE_WIDTH");
        rejectedFieldsSet.add("TEXTURE_HEIGHT");
    }

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        String name = rec.getString("ID");
        if (!checkName(rec, name))
            return false;

        // The description is parsed before the color because a record without RGB or COLOR gets a
        // default color chosen by the description's class.
        ISurfDesc desc = parseDesc(rec);
        Color color = parseColor(getParsingInfo(), rec, "RGB", "COLOR", "TRANSPARENCY", false);
        if (color == null)
            color = getDefaultColor(desc);

        Surface surf = new Surface(name, color, null, desc);
        String fyi = rec.getString("FYI");
        if (fyi != null)
            surf.setFYI(fyi);
        parseCustomFDSProps(surf, rec);

        // Any status other than STATUS_NEW returns early through convertToReturn, and the surface
        // is not added.
        int status = existsStatus(rec, surf, Surface.class);
        if (status != STATUS_NEW)
            return convertToReturn(status);
        getContainer().getSurfaceMgr().add(surf);
        flagObjectAdded(surf);
        return true;
    }

    private ISurfDesc parseDesc(FDSParseRecord rec) throws FDSRecordFormatException {
        // The presence flags are computed once, and the branches below test them in priority
        // order. A record matching several kinds, such as MATL_ID with VEL, becomes layered, and
        // the extra fields are warned about.
        boolean layered = rec.contains("MATL_ID");
        boolean fire = rec.contains("HRRPUA") || rec.contains("MLRPUA");
        boolean rates = containsAny(rec, RATE_FIELDS);
        boolean species = rec.contains("MASS_FLUX") || rec.contains("MASS_FRACTION");
        boolean frontTemp = rec.contains("TMP_FRONT");

        if (layered) {
            if (rates)
                warnIgnored(rec, Intl.intl("Flow parameters are not used by a layered surface."));
            if (frontTemp)
                warnIgnored(rec, Intl.intl("TMP_FRONT is not used by a layered surface."));
            // A layered surface with HRRPUA or MLRPUA burns at a prescribed rate with
            // HEAT_OF_VAPORIZATION. It ignites at IGNITION_TEMPERATURE when that is given,
            // otherwise immediately. Without a fire field, the reaction comes from the materials.
            Fuel.IReaction reac = fire
                    ? new Fuel.ManualReac(parseHeatRelease(rec), rec.getUnitDouble("HEAT_OF_VAPORIZATION"),
                            rec.contains("IGNITION_TEMPERATURE")
                                    ? new Fuel.ManualReac.TemperatureIgnite(rec.getUnitDouble("IGNITION_TEMPERATURE"))
                                    : new Fuel.ManualReac.ImmediateIgnite())
                    : new Fuel.MaterialReac();
            // Species injection is parsed only when MASS_FLUX or MASS_FRACTION is present. The
            // layered flag keeps parseGeometry from reading THICKNESS as a solid thickness.
            return new LayeredSurfDesc(parseGeometry(rec, true), reac, parseSurfComp(rec),
                    species ? parseSpecInj(rec) : null, parsePartInj(rec), rec.getBoolean("BURN_AWAY", true),
                    parseLeakPath(rec), parseTempRegulation(rec, false));
        }

        // A fire without materials becomes a burner. TMP_FRONT is allowed here and is passed to
        // the temperature regulation.
        if (fire) {
            if (rates)
                warnIgnored(rec, Intl.intl("Flow parameters are not used by a burner surface."));
            if (species)
                warnIgnored(rec, Intl.intl("Species injection is not used by a burner surface."));
            return new BurnerSurfDesc(parseHeatRelease(rec), parsePartInj(rec), parseTempRegulation(rec, true),
                    parseGeometry(rec, false));
        }

        // MASS_FLUX without any total rate field also counts as a flow; parseAirFlow then builds a
        // species-flux rate.
        if (rates || rec.contains("MASS_FLUX")) {
            AirFlow flow = parseAirFlow(rec);
            // A rate that is not an AirFlow.ValRate is treated as supply. Otherwise the raw,
            // signed value of the rate field decides, with negative meaning into the domain. For
            // example, a ValRate read from VEL=-1 gives a blower, and one read from VEL=2 gives an
            // exhaust.
            boolean supply = !(flow.d_rate instanceof AirFlow.ValRate) || (rec.getDouble(getRateField(rec)) < 0);
            if (supply)
                return new BlowerSurfDesc(parseTempRegulation(rec, true), flow, parsePartInj(rec),
                        parseGeometry(rec, false));
            // An exhaust reads no TMP_FRONT, since regulation is parsed with false, and takes no
            // species injection, so both are warned about.
            if (frontTemp)
                warnIgnored(rec, Intl.intl("TMP_FRONT is not used by an exhaust surface."));
            if (species)
                warnIgnored(rec, Intl.intl("Species injection is not used by an exhaust surface."));
            return new InFlowSurfDesc(flow, parseTempRegulation(rec, false));
        }

        // A record with only PART_ID, without a fire or a flow, also lands here and keeps its
        // particle injection.
        if (frontTemp || rec.contains("CONVECTIVE_HEAT_FLUX") || rec.contains("NET_HEAT_FLUX")
                || rec.contains("PART_ID")) {
            return new ConstantTempSurfDesc(parseTempRegulation(rec, true), parsePartInj(rec),
                    parseGeometry(rec, false));
        }

        if (rec.contains("LEAK_PATH"))
            return new LeakSurfDesc(parseLeakPath(rec));
        // The surface is adiabatic only when ADIABATIC reads true; otherwise it falls back to
        // inert.
        if (rec.getBoolean("ADIABATIC", true))
            return new SurfDescStatic.Adiabatic();
        return new SurfDescStatic.Inert();
    }

    private void warnIgnored(FDSParseRecord rec, String warning) {
        addWarning(rec, warning, Intl.intl("Ignoring these parameters."));
    }

    private static boolean containsAny(FDSParseRecord rec, String... fields) {
        for (String field : fields) {
            if (rec.contains(field))
                return true;
        }
        return false;
    }

    /**
     * @return the flow rate field used: the first given of VEL, VOLUME_FLOW,
     *         VOLUME_FLUX, MASS_FLUX_TOTAL; null if none
     */
    private static String getRateField(FDSParseRecord rec) {
        for (String field : RATE_FIELDS) {
            if (rec.contains(field))
                return field;
        }
        return null;
    }

    /**
     * A time function from a time constant (tanh ramp-up if positive,
     * t-squared if negative) or a RAMP; the time constant's FDS default if
     * neither is given.
     */
    private TimeFunction parseTimeFunc(FDSParseRecord rec, String tauField, String rampField)
            throws FDSRecordFormatException {
        // When either field is present, parseTimeFunction decides. Otherwise tauField is read
        // again with the true flag: a non-null result gives a TanH with that time constant, and
        // null gives TimeFunction.newDefault().
        if (rec.contains(tauField) || rec.contains(rampField))
            return parseTimeFunction(rec, tauField, rampField);
        UnitDouble tau = rec.getUnitDouble(tauField, true);
        return (tau != null) ? new TimeFunction.TanH(tau) : TimeFunction.newDefault();
    }

    private HeatRelease parseHeatRelease(FDSParseRecord rec) throws FDSRecordFormatException {
        // The time function is read for both kinds of rate, so TAU_Q and RAMP_Q apply to MLRPUA as
        // well as HRRPUA.
        TimeFunction func = parseTimeFunc(rec, "TAU_Q", "RAMP_Q");
        HeatRelease.AType type;
        if (rec.contains("HRRPUA")) {
            if (rec.contains("MLRPUA"))
                warnIgnored(rec, Intl.intl("MLRPUA is not used when HRRPUA is given."));
            // HRRPUA wins when both rates are given, and MLRPUA is then only warned about.
            type = new HeatRelease.HRRType(rec.getUnitDouble("HRRPUA"), func);
        }
        else
            type = new HeatRelease.MLRType(rec.getUnitDouble("MLRPUA"), func);
        // Without E_COEFFICIENT, the extinction coefficient comes from a default HeatRelease.
        UnitDouble extCoef = rec.contains("E_COEFFICIENT") ? rec.getUnitDouble("E_COEFFICIENT")
                : new HeatRelease().d_extingCoeff;
        return new HeatRelease(type, extCoef);
    }

    private AirFlow parseAirFlow(FDSParseRecord rec) throws FDSRecordFormatException {
        String rateField = getRateField(rec);
        // The count only serves the warning. The rate used stays the first one in RATE_FIELDS
        // order; for example, VEL with VOLUME_FLOW keeps VEL.
        int numRates = 0;
        for (String field : RATE_FIELDS) {
            if (rec.contains(field))
                numRates++;
        }
        if (numRates > 1) {
            warnIgnored(rec, String.format(Intl.intl("Only one flow rate is used: %s."), rateField));
        }
        // VOLUME_FLUX is still accepted and ends in the VolumeFlux branch below, the same as
        // VOLUME_FLOW.
        if ("VOLUME_FLUX".equals(rateField)) {
            addWarning(rec,
                    Intl.intl("VOLUME_FLUX is not an FDS 6 parameter."),
                    Intl.intl("Reading it as VOLUME_FLOW."));
        }

        // VEL_T supplies the two tangential velocities. A missing array or a null entry makes that
        // component zero.
        FDSArray<UnitDouble> velT = rec.getArray("VEL_T", false);
        UnitDouble zero = SIUS.newud(0, UnitSystem.VELOCITY);
        UnitDouble tanU = ((velT != null) && (velT.get(0) != null)) ? velT.get(0) : zero;
        UnitDouble tanV = ((velT != null) && (velT.get(1) != null)) ? velT.get(1) : zero;
        TimeFunction func = parseTimeFunc(rec, "TAU_V", "RAMP_V");
        SpecInjList specInj = parseSpecInj(rec);

        AirFlow.Rate rate;
        // No rate field means the flow comes only from species mass fluxes, which is the case
        // parseDesc reaches through MASS_FLUX alone.
        if (rateField == null)
            rate = new AirFlow.ExSpecMassFlux(tanU, tanV, func, specInj);
        else {
            // FDS: negative is into the domain; the model keeps magnitudes
            UnitDouble val = rec.getUnitDouble(rateField);
            // For example, VEL=-0.5 is stored as 0.5. parseDesc reads the sign separately from the
            // raw field.
            if (val.getValueNoUnit() < 0)
                val = val.negate();
            if (rateField.equals("VEL"))
                rate = new AirFlow.NormalVel(val, tanU, tanV, func, specInj);
            else if (rateField.equals("MASS_FLUX_TOTAL"))
                rate = new AirFlow.TotalMassFlux(val, tanU, tanV, func, specInj);
            else
                rate = new AirFlow.VolumeFlux(val, tanU, tanV, func, specInj);
        }

        // Any other PROFILE value, or null, gives a top-hat profile; the comparison ignores case.
        String profile = rec.getString("PROFILE", true);
        AirFlow.IProfile prof;
        if ("ATMOSPHERIC".equalsIgnoreCase(profile))
            prof = new AirFlow.AtmosphericProf(rec.getDouble("PLE", true), rec.getUnitDouble("Z0", true));
        else if ("PARABOLIC".equalsIgnoreCase(profile))
            prof = new AirFlow.ParabolicProf();
        else
            prof = new AirFlow.TopHatProf();
        return new AirFlow(rate, prof);
    }

    /**
     * @return the species injections of SPEC_ID with MASS_FLUX or
     *         MASS_FRACTION, or null if none
     */
    private SpecInjList parseSpecInj(FDSParseRecord rec) throws FDSRecordFormatException {
        FDSArray<String> ids = rec.getArray("SPEC_ID", false);
        // MASS_FLUX takes precedence: when it is present, MASS_FRACTION is not read at all and the
        // list is tagged as mass flux.
        boolean byFlux = rec.contains("MASS_FLUX");
        FDSArray<Object> vals = rec.getArray(byFlux ? "MASS_FLUX" : "MASS_FRACTION", false);
        if ((ids == null) || (vals == null))
            return null;

        FDSArray<UnitDouble> taus = rec.getArray("TAU_MF", false);
        FDSArray<String> ramps = rec.getArray("RAMP_MF", false);
        List<SpeciesInjection> injs = new ArrayList<>();
        // SPEC_ID, the value array, TAU_MF and RAMP_MF are paired by index. An index with no
        // species or no value is skipped.
        for (int i = 0; i < ids.getTotalLength(); i++) {
            String id = ids.get(i);
            Object val = vals.get(i);
            if ((id == null) || (val == null))
                continue;
            ExSpec spec = getParsingInfo().findObject(ExSpec.class, id);
            if (spec == null) {
                addWarning(rec,
                        String.format(Intl.intl("Species %s could not be found."), id),
                        Intl.intl("Ignoring its injection."));
                continue;
            }

            TimeFunction func;
            String rampId = (ramps != null) ? ramps.get(i) : null;
            UnitDouble tau = (taus != null) ? taus.get(i) : null;
            // For each species, RAMP_MF beats TAU_MF, and a missing ramp fails the record. A
            // negative TAU_MF means t-squared growth with its magnitude, so -10 s gives
            // TSquared(10 s). With neither field, a TanH of 1 s is used.
            if (rampId != null) {
                Ramp ramp = getParsingInfo().getRamp(rampId, RampInputs.TIME, UnitSystem.UNITLESS, false);
                if (ramp == null) {
                    throw new FDSRecordFormatException(rec,
                            String.format(Intl.intl("The RAMP, \"%s\", does not exist."), rampId));
                }
                func = new TimeFunction.Custom(ramp);
            }
            else if (tau != null)
                func = (tau.getValueNoUnit() < 0) ? new TimeFunction.TSquared(tau.negate()) : new TimeFunction.TanH(tau);
            else
                func = new TimeFunction.TanH(SIUS.newud(1, UnitSystem.TIME));
            injs.add(new SpeciesInjection(spec, val, func));
        }
        // If every entry was skipped, the result is null, the same as when no species are given.
        if (injs.isEmpty())
            return null;
        return new SpecInjList(byFlux ? SpecInjList.MASS_FLUX : SpecInjList.MASS_FRACTION, injs);
    }

    /**
     * @return the particle injection of PART_ID, or null if none (with a
     *         warning if the particle is unknown)
     */
    private ParticleInjection parsePartInj(FDSParseRecord rec) throws FDSRecordFormatException {
        String id = rec.getString("PART_ID");
        if (id == null)
            return null;
        Particle part = getParsingInfo().findObject(Particle.class, id);
        if (part == null) {
            addWarning(rec,
                    String.format(Intl.intl("Particle %s could not be found."), id),
                    Intl.intl("Ignoring the particle injection."));
            return null;
        }

        TimeBasedValue<UnitDouble> massFlux = null;
        if (rec.contains("PARTICLE_MASS_FLUX")) {
            // A tracer particle has no mass, so its PARTICLE_MASS_FLUX is warned about and
            // dropped, and the injection is still kept.
            if (part.getType() == Particle.Type.TRACER) {
                addWarning(rec,
                        String.format(Intl.intl("Massless particle %s cannot have a mass flux."), id),
                        Intl.intl("Ignoring PARTICLE_MASS_FLUX."));
            }
            else {
                massFlux = new TimeBasedValue<UnitDouble>(rec.getUnitDouble("PARTICLE_MASS_FLUX"),
                        parseTimeFunc(rec, "TAU_PART", "RAMP_PART"));
            }
        }
        // massFlux stays null when PARTICLE_MASS_FLUX is absent or was dropped. NPPC and DT_INSERT
        // are passed on as the getters return them.
        return new ParticleInjection(part, rec.getInteger("NPPC", true), massFlux,
                rec.getUnitDouble("DT_INSERT", true));
    }

    /**
     * @param frontTemp
     *            whether TMP_FRONT is used
     */
    private TempRegulation parseTempRegulation(FDSParseRecord rec, boolean frontTemp)
            throws FDSRecordFormatException {
        // These three values are read first because every branch below passes them on. Any
        // HEAT_TRANSFER_MODEL other than LOGLAW, including null, counts as not log-law.
        UnitDouble htCoef = rec.getUnitDouble("HEAT_TRANSFER_COEFFICIENT");
        boolean logLaw = "LOGLAW".equalsIgnoreCase(rec.getString("HEAT_TRANSFER_MODEL"));
        double emissivity = rec.getDouble("EMISSIVITY", true);

        // The precedence is adiabatic, then NET_HEAT_FLUX, then CONVECTIVE_HEAT_FLUX, then a fixed
        // front temperature, and finally a calculated temperature. With frontTemp false, TMP_FRONT
        // is never read, so such a surface ends in the calculated case unless a heat flux is
        // given.
        if (rec.getBoolean("ADIABATIC", true))
            return TempRegulation.newAdiabaticTR(htCoef, logLaw);
        if (rec.contains("NET_HEAT_FLUX"))
            return TempRegulation.newNetHeatFluxTR(rec.getUnitDouble("NET_HEAT_FLUX"), emissivity, htCoef, logLaw);

        UnitDouble front = frontTemp ? rec.getUnitDouble("TMP_FRONT") : null;
        if (rec.contains("CONVECTIVE_HEAT_FLUX")) {
            // The convective flux is timed by TAU_Q/RAMP_Q, the same fields that time the heat
            // release.
            return TempRegulation.newFixedHeatFluxTR(front, rec.getUnitDouble("CONVECTIVE_HEAT_FLUX"),
                    parseTimeFunc(rec, "TAU_Q", "RAMP_Q"), emissivity, htCoef, logLaw);
        }
        if (front != null) {
            // A ramped front temperature becomes a fixed-flux regulation with zero flux and the
            // TAU_T/RAMP_T time function. Without those fields, the temperature stays fixed.
            if (rec.contains("TAU_T") || rec.contains("RAMP_T")) {
                return TempRegulation.newFixedHeatFluxTR(front, SIUS.newud(0, UnitSystem.HEAT_FLUX),
                        parseTimeFunc(rec, "TAU_T", "RAMP_T"), emissivity, htCoef, logLaw);
            }
            return TempRegulation.newFixedTempTR(front, emissivity, htCoef, logLaw);
        }
        return TempRegulation.newCalcTempTR(emissivity, htCoef, logLaw);
    }

    /**
     * @param layered
     *            whether THICKNESS gives the material layers (else the
     *            thickness of a cartesian solid)
     */
    private IGeometry parseGeometry(FDSParseRecord rec, boolean layered) {
        // Without any geometry field, the default geometry is returned and THICKNESS is not
        // examined.
        if (!containsAny(rec, "GEOMETRY", "LENGTH", "WIDTH", "RADIUS", "INNER_RADIUS"))
            return IGeometry.DEFAULT;
        String geom = rec.getString("GEOMETRY", true);
        UnitDouble length = rec.getUnitDouble("LENGTH");
        UnitDouble radius = rec.getUnitDouble("RADIUS");
        UnitDouble inner = rec.getUnitDouble("INNER_RADIUS");
        // Any GEOMETRY other than CYLINDRICAL or SPHERICAL, including null, is treated as
        // cartesian, and the comparison ignores case.
        if ("CYLINDRICAL".equalsIgnoreCase(geom))
            return new IGeometry.Cylindrical(inner, radius, length);
        if ("SPHERICAL".equalsIgnoreCase(geom))
            return new IGeometry.Spherical(inner, radius);
        // For a non-layered surface, the first THICKNESS entry is the solid's thickness. A layered
        // surface passes null, because parseSurfComp reads THICKNESS per layer.
        FDSArray<UnitDouble> th = rec.getArray("THICKNESS", false);
        return new IGeometry.Cartesian(length, rec.getUnitDouble("WIDTH"),
                (!layered && (th != null)) ? th.get(0) : null);
    }

    /**
     * The layers of MATL_ID(layer, component), MATL_MASS_FRACTION and
     * THICKNESS(layer), with the inner temperature and the backing.
     */
    private SurfComposition parseSurfComp(FDSParseRecord rec) throws FDSRecordFormatException {
        FDSArray<String> ids = rec.getArray("MATL_ID", false);
        FDSArray<Double> fracs = rec.getArray("MATL_MASS_FRACTION", false);
        FDSArray<UnitDouble> thick = rec.getArray("THICKNESS", false);
        // The loop bounds come from the declared dimensions of MATL_ID in the record spec, not
        // from how many values the record gave. dims[0] is the layer count and dims[1] the number
        // of components per layer.
        FDSRecordSpec.Field<?> idSpec = rec.getSpec().fields.get("MATL_ID");
        int[] dims = idSpec.getDimensions();

        List<SurfComposition.SurfLayer> layers = new ArrayList<>();
        for (int l = 0; l < dims[0]; l++) {
            List<SurfComposition.SurfLayer.SurfComponent> comps = new ArrayList<>();
            for (int c = 0; c < dims[1]; c++) {
                // Empty slots are skipped, but an unknown material fails the whole record.
                String id = ids.get(l, c);
                if (id == null)
                    continue;
                Material mat = getParsingInfo().findObject(Material.class, id);
                if (mat == null) {
                    throw new FDSRecordFormatException(rec,
                            String.format(Intl.intl("Material %s could not be found."), id));
                }
                // A component without MATL_MASS_FRACTION gets 1.0, as suits a single-material
                // layer.
                Double frac = (fracs != null) ? fracs.get(l, c) : null;
                comps.add(new SurfComposition.SurfLayer.SurfComponent((frac != null) ? frac : 1.0, mat));
            }
            // A layer with no materials is dropped and needs no thickness. A layer with materials
            // must have one, and the error reports its 1-based index in the spec.
            if (comps.isEmpty())
                continue;
            UnitDouble t = (thick != null) ? thick.get(l) : null;
            if (t == null) {
                throw new FDSRecordFormatException(rec,
                        String.format(Intl.intl("Layer %d has no THICKNESS."), l + 1));
            }
            layers.add(new SurfComposition.SurfLayer(t, comps));
        }

        // EXPOSED and INSULATED are matched ignoring case. Any other value, or null, gives an air
        // gap that uses TMP_BACK.
        String backStr = rec.getString("BACKING", true);
        Backing backing;
        if ("EXPOSED".equalsIgnoreCase(backStr))
            backing = Backing.EXPOSED;
        else if ("INSULATED".equalsIgnoreCase(backStr))
            backing = Backing.INSULATED;
        else
            backing = new Backing.AirGap(rec.getUnitDouble("TMP_BACK", true));

        UnitDouble inner = rec.getUnitDouble("TMP_INNER", true);
        return new SurfComposition(inner, parseTimeFunc(rec, "TAU_T", "RAMP_T"), backing,
                rec.getDouble("LAYER_DIVIDE"), layers);
    }

    /**
     * @return the zones of LEAK_PATH, or null if not given
     */
    private ZonePath parseLeakPath(FDSParseRecord rec) {
        FDSArray<Integer> path = rec.getArray("LEAK_PATH", false);
        // Both zone numbers must be present; otherwise no path is built and null is returned.
        if ((path == null) || (path.get(0) == null) || (path.get(1) == null))
            return null;
        return new ZonePath(d_zones.getZone(path.get(0)), d_zones.getZone(path.get(1)));
    }

    /**
     * The color a new surface of the kind gets when the record gives none.
     */
    private static Color getDefaultColor(ISurfDesc desc) {
        // The kinds are tested in this order. A description not listed here, such as Inert, gets
        // the final color.
        if (desc instanceof SurfDescStatic.Adiabatic)
            return SurfaceManager.DEF_ADIABATIC_COLOR;
        if (desc instanceof BurnerSurfDesc)
            return new Color(1.00f, 0.0f, 0.0f);
        if (desc instanceof ConstantTempSurfDesc)
            return new Color(1.00f, 0.4f, 0.0f);
        if (desc instanceof BlowerSurfDesc)
            return new Color(0.1f, 0.8f, 0.1f);
        if (desc instanceof InFlowSurfDesc)
            return new Color(0.1f, 0.5f, 0.1f);
        if (desc instanceof LayeredSurfDesc)
            return new Color(146, 202, 166);
        if (desc instanceof LeakSurfDesc)
            return new Color(127, 221, 255);
        return new Color(255, 204, 102);
    }
}
