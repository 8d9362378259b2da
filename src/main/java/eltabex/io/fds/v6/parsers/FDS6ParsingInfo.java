package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.ExSpecList;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseResult;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.v6.QuantityMap;
import eltabex.unitsystem.SIUS;

/**
 * What the FDS 6 parsers of one import share: the model the objects go to,
 * the models whose objects records may refer to, and the RAMP and TABL
 * records by ID.
 */
public class FDS6ParsingInfo extends FDSParsingInfo {

    private final PyroMod d_container;
    private final List<PyroMod> d_sources = new ArrayList<>();
    private final QuantityMap d_quantities = new QuantityMap();
    private final Map<String, RampInfo> d_ramps = new LinkedHashMap<>();
    private final Map<String, List<FDSParseRecord>> d_tables = new LinkedHashMap<>();
    private final Map<String, Ramp> d_sharedRamps = new HashMap<>();
    private final Set<String> d_usedIds = new HashSet<>();

    /**
     * @param result
     *            the result to fill; null for a new one
     * @param container
     *            the model the parsed objects are added to
     * @param sources
     *            further models whose objects records may refer to
     */
    public FDS6ParsingInfo(FDSParseResult result, PyroMod container, PyroMod... sources) {
        super(result);
        d_container = container;
        d_sources.add(container);
        for (PyroMod src : sources) {
            if ((src != null) && !d_sources.contains(src))
                d_sources.add(src);
        }
    }

    public PyroMod getContainer() {
        return d_container;
    }

    /**
     * @return the container and the other source models
     */
    public List<PyroMod> getSourceContainers() {
        return Collections.unmodifiableList(d_sources);
    }

    public QuantityMap getQuantityMap() {
        return d_quantities;
    }

    /**
     * Find a named object of the given type among the objects parsed so far
     * and in the source models; species also among the predefined ones.
     *
     * @return the object, or null if none
     */
    public <T> T findObject(Class<T> cls, String name) {
        T obj = findExisting(cls, name);
        if (obj != null)
            return obj;
        Object predef = (name == null) ? null : ExSpecList.getPredefinedSpecies(name);
        return cls.isInstance(predef) ? cls.cast(predef) : null;
    }

    /**
     * Find a named object of the given type among the objects parsed so far
     * and in the source models (not among the predefined species).
     *
     * @return the object, or null if none
     */
    public <T> T findExisting(Class<T> cls, String name) {
        if (name == null)
            return null;
        for (IPyroObject obj : getParseResult().extractedObjs) {
            if (matches(obj, cls, name))
                return cls.cast(obj);
        }
        for (PyroMod mod : d_sources) {
            for (Composite<?> comp : getComposites(mod)) {
                for (Object obj : comp.flatten()) {
                    if (matches(obj, cls, name))
                        return cls.cast(obj);
                }
            }
        }
        return null;
    }

    private static boolean matches(Object obj, Class<?> cls, String name) {
        return cls.isInstance(obj) && (obj instanceof INamed) && name.equals(((INamed) obj).getName());
    }

    private static List<Composite<?>> getComposites(PyroMod mod) {
        List<Composite<?>> comps = new ArrayList<>();
        comps.add(mod.getSurfaceMgr());
        comps.add(mod.getMaterialMgr());
        comps.add(mod.getExSpecList());
        comps.add(mod.getPartList());
        comps.add(mod.getReactions());
        comps.add(mod.getZoneMgr());
        comps.add(mod.getGridManager());
        comps.add(mod.getDevices());
        comps.add(mod.getHvacList());
        comps.add(mod.getObstructions());
        comps.add(mod.getHeatLinkModels());
        comps.add(mod.getSmokeLinkModels());
        comps.add(mod.getSprinklerLinkModels());
        comps.add(mod.getSprayModels());
        return comps;
    }

    // ------------------------------------------------------------------ RAMP

    /**
     * Add one RAMP record (one point of the ramp named by its ID).
     */
    public void addRampRecord(FDSParseRecord rec) {
        String id = rec.getString("ID");
        RampInfo info = d_ramps.get(id);
        if (info == null)
            d_ramps.put(id, new RampInfo(rec));
        else
            info.recs.add(rec);
    }

    /**
     * @return the RAMP records of the ID, or null if none
     */
    public RampInfo getRampInfo(String id) {
        return d_ramps.get(id);
    }

    /**
     * Build the ramp of the given ID from its RAMP records.
     *
     * @param input
     *            what the ramp's independent value is (T is read for time and
     *            temperature ramps, X for position ramps)
     * @param valUnitType
     *            the unit type of the ramp's F values
     * @param shared
     *            true to hand every caller the same ramp object for the ID
     * @return the ramp, or null if there is no RAMP of the ID
     */
    public Ramp getRamp(String id, RampInputs input, int valUnitType, boolean shared) {
        RampInfo info = d_ramps.get(id);
        if (info == null)
            return null;
        d_usedIds.add(id);
        if (shared && d_sharedRamps.containsKey(id))
            return d_sharedRamps.get(id);

        String inField = (input == RampInputs.XPOS) ? "X" : "T";
        int inUnitType = (input == RampInputs.TIME) ? 2 : (input == RampInputs.XPOS) ? 0 : 1;
        List<Ramp.Entry> entries = new ArrayList<>();
        for (FDSParseRecord rec : info.recs) {
            Double t = rec.getDouble(inField);
            Double f = rec.getDouble("F");
            if ((t == null) || (f == null))
                continue;
            entries.add(new Ramp.Entry(SIUS.newud(t, inUnitType), SIUS.newud(f, valUnitType)));
        }
        Ramp ramp = new Ramp(entries, input, valUnitType);
        ramp.setName(id);
        if (shared)
            d_sharedRamps.put(id, ramp);
        return ramp;
    }

    // ------------------------------------------------------------------ TABL

    /**
     * Add one TABL record (one row of the table named by its ID).
     */
    public void addTableRecord(FDSParseRecord rec) {
        String id = rec.getString("ID");
        List<FDSParseRecord> rows = d_tables.get(id);
        if (rows == null) {
            rows = new ArrayList<>();
            d_tables.put(id, rows);
        }
        rows.add(rec);
    }

    /**
     * @return the rows (TABLE_DATA) of the table of the ID, or null if none
     */
    public List<List<Double>> getTable(String id) {
        List<FDSParseRecord> recs = d_tables.get(id);
        if (recs == null)
            return null;
        d_usedIds.add(id);
        List<List<Double>> rows = new ArrayList<>();
        for (FDSParseRecord rec : recs) {
            FDSArray<Double> data = rec.getArray("TABLE_DATA", false);
            List<Double> row = new ArrayList<>();
            if (data != null) {
                for (Double d : data.toFlatArray(new Double[0]))
                    row.add(d);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * @return the RAMP and TABL records that no object asked for
     */
    public Collection<FDSParseRecord> getUnusedRampAndTableRecords() {
        List<FDSParseRecord> recs = new ArrayList<>();
        for (Map.Entry<String, RampInfo> ramp : d_ramps.entrySet()) {
            if (!d_usedIds.contains(ramp.getKey()))
                recs.addAll(ramp.getValue().recs);
        }
        for (Map.Entry<String, List<FDSParseRecord>> table : d_tables.entrySet()) {
            if (!d_usedIds.contains(table.getKey()))
                recs.addAll(table.getValue());
        }
        return recs;
    }

    /**
     * The RAMP records of one ramp.
     */
    public static class RampInfo {
        /** The first record. */
        public final FDSParseRecord rec;
        /** All records, in file order. */
        public final List<FDSParseRecord> recs = new ArrayList<>();

        public RampInfo(FDSParseRecord rec) {
            this.rec = rec;
            recs.add(rec);
        }
    }
}
