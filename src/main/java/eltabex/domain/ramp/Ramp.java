package eltabex.domain.ramp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/**
 * A piecewise linear function given by points, as an FDS RAMP: the value <code>f</code> at
 * each independent value <code>t</code> (time, temperature, ...).  Its points do not change
 * once made.  Its name is the ID it had in an FDS file, if it came from one.
 */
public class Ramp implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * One point of a ramp.
     */
    public static class Entry implements Serializable {
        static final long serialVersionUID = 1L;

        /** The independent value. */
        public final UnitDouble t;

        /** The value at <code>t</code>. */
        public final UnitDouble f;

        public Entry(UnitDouble t, UnitDouble f) {
            this.t = t;
            this.f = f;
        }

        public boolean equals(Object obj) {
            return obj instanceof Entry && t.equals(((Entry) obj).t) && f.equals(((Entry) obj).f);
        }

        public int hashCode() {
            return t.hashCode() * 31 + f.hashCode();
        }
    }

    private final List<Entry> d_entries;
    private final IRampInput d_input;
    private final int d_valUnit;
    private String d_name;

    /**
     * @param entries the points, in order of the independent value
     * @param input what the independent value is
     * @param valUnit unit type of the values (a kind code of {@link eltabex.unitsystem.UnitSystem})
     */
    public Ramp(List<Entry> entries, IRampInput input, int valUnit) {
        d_entries = Collections.unmodifiableList(new ArrayList<Entry>(entries));
        d_input = input;
        d_valUnit = valUnit;
    }

    public List<Entry> getRecords() {
        return d_entries;
    }

    public boolean isEmpty() {
        return d_entries.isEmpty();
    }

    public IRampInput getDefaultInput() {
        return d_input;
    }

    /** The unit type of the values (a kind code of {@link eltabex.unitsystem.UnitSystem}). */
    public int getValUnit() {
        return d_valUnit;
    }

    public String getName() {
        return d_name;
    }

    public void setName(String name) {
        d_name = name;
    }

    /**
     * Ramps are equal when they have the same points, input and value unit type.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Ramp)) {
            return false;
        }
        Ramp other = (Ramp) obj;
        return d_entries.equals(other.d_entries) && Objects.equals(d_input, other.d_input)
            && d_valUnit == other.d_valUnit;
    }

    public int hashCode() {
        return d_entries.hashCode();
    }
}
