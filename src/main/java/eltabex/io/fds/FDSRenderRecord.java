package eltabex.io.fds;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;

/**
 * One FDS namelist record to be written (<code>&amp;TYPE NAME=value ... /</code>):
 * its values by parameter name, in the order they are set, extra parameters
 * given as FDS text, and a comment written after the record.
 * <p>
 * Values are Strings, Numbers, Booleans, UnitDoubles (written in the SI units
 * that FDS reads, see {@link SIUS}) or {@link FDSArray}s of them; lists and
 * object arrays are kept as one-dimensional FDSArrays.
 */
public class FDSRenderRecord implements Cloneable {

    private static final Map<Unit<?>, Unit<?>> s_fdsUnits = new HashMap<>();

    private final FDSRecordSpec d_spec;
    private Map<String, Object> d_values = new LinkedHashMap<>();
    private Map<String, String> d_custom = new LinkedHashMap<>();
    private String d_comment = "";

    /**
     * @param spec
     *            the parameters of the record type, with their units and FDS
     *            defaults
     */
    public FDSRenderRecord(FDSRecordSpec spec) {
        d_spec = spec;
    }

    public String getType() {
        return d_spec.type;
    }

    /**
     * Set a parameter, written whatever its value; null (or an empty list)
     * removes it.
     */
    public void setValue(String name, Object val) {
        setValue(name, val, true);
    }

    /**
     * Set a parameter; null (or an empty list) removes it.
     *
     * @param forceWrite
     *            false to leave the parameter out when the value is the FDS
     *            default (or an empty string)
     */
    public void setValue(String name, Object val, boolean forceWrite) {
        val = normalize(val);
        if (val == null) {
            d_values.remove(name);
            return;
        }
        if (!forceWrite) {
            if ("".equals(val)) {
                // an empty string is what FDS takes when none is given
                d_values.remove(name);
                return;
            }
            FDSRecordSpec.Field<?> field = d_spec.fields.get(name);
            Object def = (field == null) ? null : field.getDefault();
            if ((def != null) && formatValues(name, def).equals(formatValues(name, val))) {
                d_values.remove(name);
                return;
            }
        }
        d_values.put(name, val);
        d_custom.remove(name);
    }

    /**
     * Set a parameter from FDS text, as the user wrote it.
     *
     * @param key
     *            the parameter name, with any subscripts, e.g. "ABC(1:2)"
     */
    public void setCustomValue(String key, String text) {
        d_values.remove(key);
        d_custom.put(key, text);
    }

    /**
     * @return the parameter's value, or null if not set
     */
    public Object get(String name) {
        return d_values.get(name);
    }

    /**
     * @return the parameter's value as text (the first value of an array), or
     *         null if not set
     */
    public String getString(String name) {
        Object val = d_values.get(name);
        if (val instanceof FDSArray)
            val = ((FDSArray<?>) val).get(0);
        return (val == null) ? null : val.toString();
    }

    /**
     * @return the values set, by parameter name (not the custom ones)
     */
    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(d_values);
    }

    /**
     * @return whether the record sets no parameter at all
     */
    public boolean empty() {
        return d_values.isEmpty() && d_custom.isEmpty();
    }

    public String getComment() {
        return d_comment;
    }

    /**
     * The comment is written after the record's closing slash.
     */
    public void setComment(String comment) {
        d_comment = (comment == null) ? "" : comment.replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * @return the parameters as FDS text, one assignment (e.g.
     *         <code>XB=0.0,1.0,0.0,1.0,0.0,1.0</code>) per entry
     */
    public List<String> renderParams() {
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, Object> e : d_values.entrySet()) {
            Object val = e.getValue();
            if (!(val instanceof FDSArray)) {
                params.add(e.getKey() + "=" + formatValue(e.getKey(), val));
                continue;
            }
            @SuppressWarnings("unchecked")
            FDSArray<Object> arr = (FDSArray<Object>) val;
            int[] dims = arr.getDimensions();
            Object[] flat = arr.toFlatArray(new Object[0]);
            if ((dims.length == 1) || !hasGaps(flat)) {
                params.add(e.getKey() + "=" + joinValues(e.getKey(), flat, 0, flat.length, 1));
            }
            else if (dims.length == 2) {
                // a row per first subscript: NAME(i,1:n)=...
                for (int i = 0; i < dims[0]; i++) {
                    int n = 0;
                    for (int j = 0; j < dims[1]; j++) {
                        int ix = i + j * dims[0];
                        if ((ix < flat.length) && (flat[ix] != null))
                            n = j + 1;
                    }
                    if (n > 0)
                        params.add(String.format("%s(%d,1:%d)=%s", e.getKey(), i + 1, n,
                                joinValues(e.getKey(), flat, i, n, dims[0])));
                }
            }
            else {
                for (int ix = 0; ix < flat.length; ix++) {
                    if (flat[ix] != null)
                        params.add(e.getKey() + subscripts(dims, ix) + "=" + formatValue(e.getKey(), flat[ix]));
                }
            }
        }
        for (Map.Entry<String, String> e : d_custom.entrySet())
            params.add(e.getKey() + "=" + e.getValue());
        return params;
    }

    /**
     * @return the record as a single line of FDS text
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("&").append(getType());
        for (String param : renderParams())
            sb.append(' ').append(param);
        sb.append('/');
        if (d_comment.length() > 0)
            sb.append(' ').append(d_comment);
        return sb.toString();
    }

    @Override
    public Object clone() {
        try {
            FDSRenderRecord copy = (FDSRenderRecord) super.clone();
            copy.d_values = new LinkedHashMap<>(d_values);
            copy.d_custom = new LinkedHashMap<>(d_custom);
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hasGaps(Object[] flat) {
        for (Object obj : flat) {
            if (obj == null)
                return true;
        }
        return false;
    }

    private static String subscripts(int[] dims, int flat) {
        StringBuilder sb = new StringBuilder("(");
        for (int d = 0; d < dims.length; d++) {
            if (d > 0)
                sb.append(',');
            sb.append(flat % dims[d] + 1);
            flat /= dims[d];
        }
        return sb.append(')').toString();
    }

    private String joinValues(String name, Object[] flat, int start, int count, int stride) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(',');
            int ix = start + i * stride;
            if ((ix < flat.length) && (flat[ix] != null))
                sb.append(formatValue(name, flat[ix]));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private String formatValues(String name, Object val) {
        if (!(val instanceof FDSArray))
            return formatValue(name, val);
        Object[] flat = ((FDSArray<Object>) val).toFlatArray(new Object[0]);
        return joinValues(name, flat, 0, flat.length, 1);
    }

    /**
     * @return one value as FDS text: quoted strings, .TRUE./.FALSE., numbers
     *         (unit values in the SI unit of the parameter)
     */
    private String formatValue(String name, Object val) {
        if (val instanceof String)
            return "'" + ((String) val).replace("'", "''") + "'";
        if (val instanceof Boolean)
            return ((Boolean) val) ? ".TRUE." : ".FALSE.";
        if (val instanceof UnitDouble) {
            UnitDouble ud = (UnitDouble) val;
            FDSRecordSpec.Field<?> field = d_spec.fields.get(name);
            Unit<?> unit = ((field != null) && (field.kind == FDSRecordSpec.Field.UNIT)) ? SIUS.unit(field.unitType)
                    : getFDSUnit(ud.getUnit());
            return formatNumber((unit == null) ? ud.getValueNoUnit() : ud.getValue(unit));
        }
        if ((val instanceof Double) || (val instanceof Float))
            return formatNumber(((Number) val).doubleValue());
        if (val instanceof Enum)
            return "'" + val + "'";
        return val.toString();
    }

    /**
     * @return the number with at most 10 significant digits, always with a
     *         decimal point or an exponent, e.g. 0.3048, 20.0, 1.5E-7
     */
    public static String formatNumber(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d) || (d == 0.0))
            return "0.0";
        BigDecimal bd = new BigDecimal(d).round(new MathContext(10)).stripTrailingZeros();
        int exp = bd.precision() - bd.scale() - 1;
        String str = ((exp < -5) || (exp > 10)) ? bd.toString() : bd.toPlainString();
        if ((str.indexOf('.') < 0) && (str.indexOf('E') < 0))
            str += ".0";
        return str;
    }

    /**
     * @return the unit FDS takes for values measured in the given unit, or
     *         null if FDS has none of that dimension
     */
    private static synchronized Unit<?> getFDSUnit(Unit<?> unit) {
        if (s_fdsUnits.containsKey(unit))
            return s_fdsUnits.get(unit);
        Unit<?> fdsUnit = null;
        try {
            Unit<?> std = unit.getStandardUnit();
            for (int kind = 0; (kind <= SIUS.VOLUME_FRACTION) && (fdsUnit == null); kind++) {
                try {
                    Unit<?> u = SIUS.unit(kind);
                    if (u.getStandardUnit().equals(std))
                        fdsUnit = u;
                }
                catch (RuntimeException e) {
                    // no unit of this kind, or none expressible in SI
                }
            }
        }
        catch (RuntimeException e) {
            // a unit not expressible in SI is written as it is
        }
        s_fdsUnits.put(unit, fdsUnit);
        return fdsUnit;
    }

    /**
     * @return the value as kept by the record: lists and object arrays become
     *         one-dimensional FDSArrays; null for no value or an empty list
     */
    private static Object normalize(Object val) {
        if (val instanceof Object[])
            val = new FDSArray<Object>((Object[]) val);
        else if (val instanceof Collection)
            val = new FDSArray<Object>(((Collection<?>) val).toArray());
        if ((val instanceof FDSArray) && (((FDSArray<?>) val).getTotalLength() == 0))
            return null;
        return val;
    }
}
