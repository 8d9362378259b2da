package eltabex.io.fds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eltabex.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;

/**
 * One FDS namelist record (<code>&amp;TYPE NAME=value ... /</code>) read from
 * an input file: its values by parameter name, the parameters its
 * {@link FDSRecordSpec} does not know, its trailing comment and where it came
 * from.
 */
public class FDSParseRecord implements Cloneable {

    private final FDSRecordSpec d_spec;
    private Map<String, Object> d_values = new LinkedHashMap<>();
    private Map<String, List<String>> d_unknownProps = new LinkedHashMap<>();
    private String d_comment = "";
    private FDSRecordDebugInfo d_debugInfo;

    /**
     * @param withDefaults
     *            true to start with the spec's default values set, as a record
     *            standing for the defaults of its type
     */
    public FDSParseRecord(FDSRecordSpec spec, boolean withDefaults) {
        d_spec = spec;
        if (withDefaults) {
            for (FDSRecordSpec.Field<?> field : spec.fields.values()) {
                Object def = field.getDefault();
                if (def != null)
                    d_values.put(field.name, def);
            }
        }
    }

    public String getType() {
        return d_spec.type;
    }

    public FDSRecordSpec getSpec() {
        return d_spec;
    }

    /**
     * @return whether the record sets the field
     */
    public boolean contains(String field) {
        return d_values.containsKey(field);
    }

    /**
     * @return the field's value, or null if the record does not set it
     */
    public <T> T get(String field) {
        return get(field, false);
    }

    /**
     * @param useDefault
     *            whether to fall back on the spec's default when the record
     *            does not set the field
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String field, boolean useDefault) {
        Object val = d_values.get(field);
        if ((val == null) && useDefault) {
            FDSRecordSpec.Field<?> spec = d_spec.fields.get(field);
            if (spec != null)
                val = spec.getDefault();
        }
        return (T) val;
    }

    public String getString(String field) {
        return getString(field, false);
    }

    public String getString(String field, boolean useDefault) {
        Object val = get(field, useDefault);
        if (val instanceof FDSArray)
            val = ((FDSArray<?>) val).get(0);
        return (val == null) ? null : val.toString();
    }

    public Double getDouble(String field) {
        return getDouble(field, false);
    }

    public Double getDouble(String field, boolean useDefault) {
        Object val = get(field, useDefault);
        if (val instanceof UnitDouble)
            return ((UnitDouble) val).getValueNoUnit();
        if (val instanceof Number)
            return ((Number) val).doubleValue();
        return null;
    }

    public Integer getInteger(String field) {
        return getInteger(field, false);
    }

    public Integer getInteger(String field, boolean useDefault) {
        Object val = get(field, useDefault);
        return (val instanceof Number) ? ((Number) val).intValue() : null;
    }

    public Boolean getBoolean(String field) {
        return getBoolean(field, false);
    }

    public Boolean getBoolean(String field, boolean useDefault) {
        Object val = get(field, useDefault);
        return (val instanceof Boolean) ? (Boolean) val : null;
    }

    public UnitDouble getUnitDouble(String field) {
        return getUnitDouble(field, false);
    }

    /**
     * A plain number stored for the field is given the field's unit.
     */
    public UnitDouble getUnitDouble(String field, boolean useDefault) {
        Object val = get(field, useDefault);
        if (val instanceof UnitDouble)
            return (UnitDouble) val;
        FDSRecordSpec.Field<?> spec = d_spec.fields.get(field);
        if ((val instanceof Number) && (spec != null))
            return SIUS.newud(((Number) val).doubleValue(), spec.unitType);
        return null;
    }

    /**
     * @return the field's values as an array; a single value becomes an array
     *         of one
     */
    @SuppressWarnings("unchecked")
    public <T> FDSArray<T> getArray(String field, boolean useDefault) {
        Object val = get(field, useDefault);
        if ((val == null) || (val instanceof FDSArray))
            return (FDSArray<T>) val;
        FDSArray<T> arr = new FDSArray<T>(1);
        arr.set((T) val, 0);
        return arr;
    }

    /**
     * @return the values set for the field, in storage order, or null if none
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String field, boolean useDefault) {
        FDSArray<T> arr = getArray(field, useDefault);
        if (arr == null)
            return null;
        List<T> list = new ArrayList<>();
        for (Object obj : arr.toFlatArray((T[]) new Object[0])) {
            if (obj != null)
                list.add((T) obj);
        }
        return list;
    }

    /**
     * Set a field's value; null removes it.
     */
    public void setValue(String field, Object val) {
        if (val == null)
            d_values.remove(field);
        else
            d_values.put(field, val);
    }

    /**
     * @return the values the record sets, by field name
     */
    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(d_values);
    }

    /**
     * Keep a parameter the record spec does not know, with its values as they
     * were written.
     *
     * @param key
     *            the parameter name with any subscripts, e.g. "ABC(1:2)"
     */
    public void addUnknownProp(String key, List<String> values) {
        d_unknownProps.put(key, new ArrayList<>(values));
    }

    public Map<String, List<String>> getUnknownProps() {
        return Collections.unmodifiableMap(d_unknownProps);
    }

    public String getComment() {
        return d_comment;
    }

    public void setComment(String comment) {
        d_comment = (comment == null) ? "" : comment;
    }

    public FDSRecordDebugInfo getDebugInfo() {
        return d_debugInfo;
    }

    public void setDebugInfo(FDSRecordDebugInfo debugInfo) {
        d_debugInfo = debugInfo;
    }

    @Override
    public Object clone() {
        try {
            FDSParseRecord copy = (FDSParseRecord) super.clone();
            copy.d_values = new LinkedHashMap<>(d_values);
            copy.d_unknownProps = new LinkedHashMap<>(d_unknownProps);
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * @return the record's text as read, or its type if it was not read from a
     *         file
     */
    @Override
    public String toString() {
        return (d_debugInfo != null) ? d_debugInfo.getSource() : "&" + getType() + " /";
    }
}
