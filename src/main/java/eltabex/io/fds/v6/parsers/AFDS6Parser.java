package eltabex.io.fds.v6.parsers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.NameGenerator;
import eltabex.domain.TimeFunction;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.signals.ISignalSink;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v6.FDS6Colors;
import eltabex.io.fds.v6.QuantityMap;

import thunderheadeng.geometry.AABox;
import thunderheadeng.units.UnitAABox;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitLineSeg3D;
import thunderheadeng.units.UnitPoint3D;

/**
 * Base of the FDS 6 record parsers. A parser names the record types it reads,
 * turns each such record into model objects in the parsing info's container
 * and reports what it cannot map as warnings.
 */
public abstract class AFDS6Parser {

    /** {@link #existsStatus} results. */
    protected static final int STATUS_NEW = 0, STATUS_SAME_EXISTS = 1, STATUS_OTHER_EXISTS = 2;

    private final FDS6ParsingInfo d_info;

    protected AFDS6Parser(FDS6ParsingInfo info) {
        d_info = info;
    }

    /**
     * Add the record types (namelist group names) this parser reads.
     */
    public abstract void getRecordTypes(Set<String> acceptedTypes);

    /**
     * Add the FDS parameters of the given record type that the program does
     * not map; a record setting one gets a warning and keeps it as a custom
     * FDS property where the object takes them.
     */
    public abstract void getUnsupportedFields(String recordType, Set<String> rejectedFieldsSet);

    /**
     * Turn one record into model objects.
     *
     * @return false if the record was not mapped and is to be kept as it is
     *         in the additional records
     */
    protected abstract boolean process(FDSParseRecord rec) throws FDSRecordFormatException;

    /**
     * Process the records of this parser's types, in order.
     *
     * @param recs
     *            all records read
     * @param unprocessedRecs
     *            receives the records of this parser's types that it did not
     *            map
     */
    public void process(Collection<FDSParseRecord> recs, Collection<FDSParseRecord> unprocessedRecs)
            throws FDSRecordFormatException {
        Set<String> types = new HashSet<>();
        getRecordTypes(types);
        for (FDSParseRecord rec : recs) {
            if (!types.contains(rec.getType()))
                continue;

            warnUnsupported(rec);
            if (!process(rec))
                unprocessedRecs.add(rec);
        }
        done();
    }

    /**
     * Called after this parser's records are processed.
     */
    protected void done() throws FDSRecordFormatException {
        // nothing to finish by default
    }

    /**
     * Called once every parser has processed its records, to resolve
     * references between records.
     */
    public void postProcess() throws FDSRecordFormatException {
        // nothing to resolve by default
    }

    public FDS6ParsingInfo getParsingInfo() {
        return d_info;
    }

    /**
     * @return the model the objects are added to
     */
    public PyroMod getContainer() {
        return d_info.getContainer();
    }

    public QuantityMap getQuantityMap() {
        return d_info.getQuantityMap();
    }

    protected NameGenerator getNames(Class<?> cls) {
        return getContainer().getNames(cls);
    }

    public void addWarning(FDSParseRecord rec, String warning, String action) {
        d_info.addWarning(rec, warning, action);
    }

    /**
     * Record that the parse created or changed the object.
     */
    protected void flagObjectAdded(IPyroObject obj) {
        d_info.getParseResult().extractedObjs.add(obj);
    }

    private void warnUnsupported(FDSParseRecord rec) {
        Set<String> unsupported = new HashSet<>();
        getUnsupportedFields(rec.getType(), unsupported);
        for (String field : unsupported) {
            if (rec.contains(field)) {
                addWarning(rec,
                        String.format(Intl.intl("Unsupported property, %1$s, for record %2$s."), field, rec.getType()),
                        Intl.intl("Property ignored or added to additional fields for imported object."));
            }
        }
    }

    // ------------------------------------------------------------------ names

    /**
     * @return false, with a warning, if the name is missing or blank
     */
    protected boolean checkName(FDSParseRecord rec, String name) {
        if ((name != null) && (name.trim().length() > 0))
            return true;
        addWarning(rec,
                String.format(Intl.intl("%s has no ID."), rec.getType()),
                String.format(Intl.intl("Adding %s to additional records section."), rec.getType()));
        return false;
    }

    /**
     * @return the record's name in the given field, or a new unique name for
     *         the type if it has none
     */
    protected String getValidName(FDSParseRecord rec, String field, Class<?> cls) {
        String name = rec.getString(field);
        if ((name == null) || (name.trim().length() == 0))
            return getNames(cls).generateName();
        return name;
    }

    /**
     * Whether an object of the type and name of the given one already exists;
     * warns when it differs from the new one, which is then ignored.
     *
     * @return {@link #STATUS_NEW}, {@link #STATUS_SAME_EXISTS} or
     *         {@link #STATUS_OTHER_EXISTS}
     */
    protected int existsStatus(FDSParseRecord rec, INamed obj, Class<?> cls) {
        Object old = d_info.findExisting(cls, obj.getName());
        if (old == null)
            return STATUS_NEW;
        if (old.equals(obj))
            return STATUS_SAME_EXISTS;
        addWarning(rec,
                String.format(Intl.intl("Duplicate %1$s ID found: %2$s"), rec.getType(), obj.getName()),
                String.format(Intl.intl("Ignoring %s."), rec.getType()));
        return STATUS_OTHER_EXISTS;
    }

    /**
     * @return what {@link #process(FDSParseRecord)} returns for a record whose
     *         object already exists: it was handled, nothing is kept
     */
    protected boolean convertToReturn(int status) {
        return (status == STATUS_SAME_EXISTS) || (status == STATUS_OTHER_EXISTS);
    }

    // ---------------------------------------------------------- custom props

    /**
     * Keep the record's parameters that no parser maps as custom FDS
     * properties of the object; an object that holds none gets a warning
     * that they are dropped.
     */
    protected void parseCustomFDSProps(Object obj, FDSParseRecord rec) {
        Set<String> unsupported = new HashSet<>();
        getUnsupportedFields(rec.getType(), unsupported);

        Map<String, String> props = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> prop : rec.getUnknownProps().entrySet())
            props.put(prop.getKey(), join(prop.getValue()));
        for (String field : unsupported) {
            Object val = rec.get(field);
            if (val != null)
                props.put(field, toFDSText(val));
        }
        if (props.isEmpty())
            return;
        if (!(obj instanceof ICustomFDSPropsContainer)) {
            addWarning(rec,
                    String.format(Intl.intl("%s records cannot keep additional parameters."), rec.getType()),
                    String.format(Intl.intl("Dropping %s."), props.keySet()));
            return;
        }

        ICustomFDSPropsContainer cont = (ICustomFDSPropsContainer) obj;
        String ns = rec.getType();
        cont.setCustomFDSProps(ns, CustomFDSProps.union(CustomFDSProps.get(props), cont.getCustomFDSProps(ns)));
    }

    private static String join(List<String> vals) {
        StringBuilder sb = new StringBuilder();
        for (String val : vals) {
            if (sb.length() > 0)
                sb.append(',');
            if (val != null)
                sb.append(val);
        }
        return sb.toString();
    }

    private static String toFDSText(Object val) {
        if (val instanceof FDSArray) {
            List<String> vals = new ArrayList<>();
            @SuppressWarnings("unchecked")
            FDSArray<Object> arr = (FDSArray<Object>) val;
            for (Object v : arr.toFlatArray(new Object[0]))
                vals.add((v == null) ? null : toFDSText(v));
            return join(vals);
        }
        if (val instanceof String)
            return "'" + ((String) val).replace("'", "''") + "'";
        if (val instanceof Boolean)
            return ((Boolean) val) ? ".TRUE." : ".FALSE.";
        if (val instanceof UnitDouble)
            return Double.toString(((UnitDouble) val).getValueNoUnit());
        return val.toString();
    }

    // ---------------------------------------------------------- connections

    /**
     * Note the device or control (by the first of the given fields the record
     * sets) that drives the object's input, to be connected once all outputs
     * are known.
     */
    protected void markSingleInputForRetrieval(FDSParseRecord rec, ISignalSink obj, PinConnParser pinConns,
            String... fields) {
        for (String field : fields) {
            String id = rec.getString(field);
            if (id != null) {
                List<String> ids = new ArrayList<>(1);
                ids.add(id);
                pinConns.markInputForRetrieval(rec, obj.getInputPin(), ids);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- values

    /**
     * Read a color given as an RGB triplet or an FDS color name, with an
     * optional transparency.
     *
     * @param transField
     *            the transparency field, or null
     * @param useDefault
     *            whether to use the spec's default RGB when neither is given
     * @return the color, or null if none is given (or the name is unknown,
     *         with a warning)
     */
    protected static Color parseColor(FDSParsingInfo info, FDSParseRecord rec, String rgbField, String colorField,
            String transField, boolean useDefault) {
        Color c = null;
        if (rec.contains(colorField)) {
            String name = rec.getString(colorField);
            c = FDS6Colors.getColor(name);
            if (c == null) {
                info.addWarning(rec,
                        String.format(Intl.intl("Unknown color, %s."), name),
                        Intl.intl("Using the default color."));
            }
        }
        if ((c == null) && (rec.contains(rgbField) || (useDefault && (rec.get(rgbField, true) != null)))) {
            FDSArray<Integer> rgb = rec.getArray(rgbField, true);
            Integer r = rgb.get(0), g = rgb.get(1), b = rgb.get(2);
            if ((r == null) || (g == null) || (b == null)) {
                info.addWarning(rec,
                        String.format(Intl.intl("%s must have three values."), rgbField),
                        Intl.intl("Using the default color."));
                return null;
            }
            c = new Color(clamp(r), clamp(g), clamp(b));
        }
        if ((c != null) && (transField != null) && rec.contains(transField)) {
            double alpha = rec.getDouble(transField);
            c = new Color(c.getRed(), c.getGreen(), c.getBlue(), clamp((int) Math.round(alpha * 255)));
        }
        return c;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Read a time function from a time-constant field (positive: tanh ramp-up,
     * negative: t-squared) or a RAMP reference.
     *
     * @return the function, or the default one if neither field is given
     */
    protected TimeFunction parseTimeFunction(FDSParseRecord rec, String tauField, String rampField)
            throws FDSRecordFormatException {
        if ((rampField != null) && rec.contains(rampField)) {
            String id = rec.getString(rampField);
            Ramp ramp = d_info.getRamp(id, RampInputs.TIME, 28, false);
            if (ramp == null) {
                throw new FDSRecordFormatException(rec,
                        String.format(Intl.intl("The RAMP, \"%s\", does not exist."), id));
            }
            return new TimeFunction.Custom(ramp);
        }
        if ((tauField != null) && rec.contains(tauField)) {
            UnitDouble tau = rec.getUnitDouble(tauField);
            if (tau.getValueNoUnit() < 0)
                return new TimeFunction.TSquared(tau.negate());
            return new TimeFunction.TanH(tau);
        }
        return TimeFunction.newDefault();
    }

    /**
     * Read an output quantity and the species, particle, material, duct or
     * node it needs.
     *
     * @param quantityField
     *            the field naming the quantity
     * @param partField
     *            ... {@code nodeField}: the fields naming the objects the
     *            quantity may need, null where the record has none
     * @param outputFlags
     *            reserved for restricting the quantities accepted; 0 for any
     * @param errAction
     *            the action reported when the quantity cannot be read
     * @param mustExist
     *            whether a missing quantity is an error
     * @param warnUnknown
     *            whether an unknown quantity is only a warning (else an error)
     * @return the quantity, or null if none could be read
     */
    protected IQuantity parseQuantity(FDSParseRecord rec, String quantityField, String partField, String specField,
            String matlField, String ductField, String nodeField, int outputFlags, String errAction,
            boolean mustExist, boolean warnUnknown)
            throws FDSRecordFormatException {
        String name = rec.getString(quantityField);
        if (name == null) {
            if (mustExist) {
                addWarning(rec, String.format(Intl.intl("%s was not specified."), quantityField), errAction);
            }
            return null;
        }

        Quantity q = getQuantityMap().getQuantity(name);
        if (q == null) {
            String msg = String.format(Intl.intl("Unknown quantity, %s."), name);
            if (!warnUnknown && mustExist)
                throw new FDSRecordFormatException(rec, msg);
            addWarning(rec, msg, errAction);
            return null;
        }

        Object[] objs = new Object[q.requiredTypes.length];
        for (int i = 0; i < objs.length; i++) {
            String field = getQuantityObjField(q.requiredTypes[i], partField, specField, matlField, ductField, nodeField);
            String id = (field == null) ? null : rec.getString(field);
            if (id != null)
                objs[i] = d_info.findObject(q.requiredTypes[i], id);
            if (objs[i] == null) {
                addWarning(rec,
                        String.format(Intl.intl("Quantity %1$s needs a valid %2$s."), name,
                                (field == null) ? q.requiredTypes[i].getSimpleName() : field),
                        errAction);
                return null;
            }
        }
        return q.create(objs);
    }

    private static String getQuantityObjField(Class<?> type, String partField, String specField, String matlField,
            String ductField, String nodeField) {
        String simple = type.getSimpleName();
        if (simple.equals("Particle"))
            return partField;
        if (simple.equals("ExSpec"))
            return specField;
        if (simple.equals("Material"))
            return matlField;
        if (simple.equals("HvacDuct"))
            return ductField;
        if (simple.equals("HvacNode"))
            return nodeField;
        return null;
    }

    // -------------------------------------------------------------- geometry

    /**
     * Read a six-valued XB box (x1,x2,y1,y2,z1,z2), ordering each pair.
     *
     * @param required
     *            whether a missing XB is an error
     * @return {min, max}, or null if not given and not required
     */
    protected UnitPoint3D[] parseXB(FDSParseRecord rec, String recType, String field, boolean required)
            throws FDSRecordFormatException {
        FDSArray<UnitDouble> xb = rec.getArray(field, false);
        if (xb == null) {
            if (required)
                throw new FDSRecordFormatException(rec, String.format(Intl.intl("%1$s record has no %2$s."), recType, field));
            return null;
        }
        UnitDouble[] v = xb.toFlatArray(new UnitDouble[6]);
        if ((v.length != 6) || (v[0] == null) || (v[1] == null) || (v[2] == null) || (v[3] == null) || (v[4] == null)
                || (v[5] == null)) {
            throw new FDSRecordFormatException(rec, String.format(Intl.intl("%s must have six values."), field));
        }
        UnitPoint3D min = new UnitPoint3D(lo(v[0], v[1]), lo(v[2], v[3]), lo(v[4], v[5]));
        UnitPoint3D max = new UnitPoint3D(hi(v[0], v[1]), hi(v[2], v[3]), hi(v[4], v[5]));
        return new UnitPoint3D[] { min, max };
    }

    private static UnitDouble lo(UnitDouble a, UnitDouble b) {
        return (a.getValue(Geometry.LU) <= b.getValue(Geometry.LU)) ? a : b;
    }

    private static UnitDouble hi(UnitDouble a, UnitDouble b) {
        return (a.getValue(Geometry.LU) <= b.getValue(Geometry.LU)) ? b : a;
    }

    /**
     * @return the XB box in model length units, or null if not given and not
     *         required
     */
    protected AABox parseBox(FDSParseRecord rec, String recType, String field, boolean required)
            throws FDSRecordFormatException {
        UnitPoint3D[] xb = parseXB(rec, recType, field, required);
        if (xb == null)
            return null;
        return new AABox(toPoint(xb[0]), toPoint(xb[1]));
    }

    protected UnitAABox parseAABox(FDSParseRecord rec, String recType, String field, boolean required)
            throws FDSRecordFormatException {
        AABox box = parseBox(rec, recType, field, required);
        return (box == null) ? null : new UnitAABox(box, Geometry.LU);
    }

    /**
     * Read an XB given as the two end points of a line (x1,x2,y1,y2,z1,z2).
     */
    protected UnitLineSeg3D parseLineSeg3D(FDSParseRecord rec, String recType, String field, boolean required)
            throws FDSRecordFormatException {
        FDSArray<UnitDouble> xb = rec.getArray(field, false);
        if (xb == null) {
            if (required)
                throw new FDSRecordFormatException(rec, String.format(Intl.intl("%1$s record has no %2$s."), recType, field));
            return null;
        }
        UnitDouble[] v = xb.toFlatArray(new UnitDouble[6]);
        for (UnitDouble d : v) {
            if (d == null)
                throw new FDSRecordFormatException(rec, String.format(Intl.intl("%s must have six values."), field));
        }
        return new UnitLineSeg3D(new UnitPoint3D(v[0], v[2], v[4]), new UnitPoint3D(v[1], v[3], v[5]));
    }

    /**
     * Read a three-valued point such as XYZ.
     *
     * @return the point, or null if not given and not required
     */
    protected UnitPoint3D parseLoc(FDSParseRecord rec, String recType, String field, boolean required)
            throws FDSRecordFormatException {
        FDSArray<UnitDouble> xyz = rec.getArray(field, false);
        if (xyz == null) {
            if (required)
                throw new FDSRecordFormatException(rec, String.format(Intl.intl("%1$s record has no %2$s."), recType, field));
            return null;
        }
        UnitDouble[] v = xyz.toFlatArray(new UnitDouble[3]);
        if ((v.length != 3) || (v[0] == null) || (v[1] == null) || (v[2] == null))
            throw new FDSRecordFormatException(rec, String.format(Intl.intl("%s must have three values."), field));
        return new UnitPoint3D(v[0], v[1], v[2]);
    }

    /**
     * @return the point in model length units
     */
    protected static Point3d toPoint(UnitPoint3D p) {
        return new Point3d(p.xu().getValue(Geometry.LU), p.yu().getValue(Geometry.LU), p.zu().getValue(Geometry.LU));
    }
}
