package eltabex.domain.variant;

import java.io.Serializable;
import java.util.Objects;

import eltabex.domain.ramp.Ramp;

/**
 * A property that FDS lets be left at its default, given as a constant, or given as a ramp.
 */
public class Variant implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    public enum Type {
        /** Left to FDS's default; <code>val</code> is null. */
        DEFAULT,
        CONSTANT,
        /** <code>val</code> is a {@link Ramp}. */
        RAMP;
    }

    private final Type d_type;

    /** The constant or the ramp. */
    public final Object val;

    Variant(Type type, Object val) {
        d_type = type;
        this.val = val;
    }

    public static Variant constant(Object val) {
        return new Variant(Type.CONSTANT, val);
    }

    public static Variant ramp(Ramp ramp) {
        return new Variant(Type.RAMP, ramp);
    }

    public Type getType() {
        return d_type;
    }

    public boolean isConstant() {
        return d_type == Type.CONSTANT;
    }

    public boolean isRamp() {
        return d_type == Type.RAMP;
    }

    public boolean equals(Object obj) {
        return obj instanceof Variant && d_type == ((Variant) obj).d_type && Objects.equals(val, ((Variant) obj).val);
    }

    public int hashCode() {
        return d_type.hashCode() * 31 + Objects.hashCode(val);
    }

    public Variant clone() {
        try {
            return (Variant) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String toString() {
        return d_type + ((val == null) ? "" : ": " + val);
    }
}
