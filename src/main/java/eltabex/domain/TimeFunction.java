package eltabex.domain;

import java.io.Serializable;
import java.util.Objects;

import org.jscience.physics.units.SI;

import eltabex.domain.ramp.Ramp;

import thunderheadeng.units.UnitDouble;

/**
 * How a value ramps up over time, as FDS gives it for the quantities of surfaces, vents and
 * HVAC parts: a hyperbolic tangent or t-squared curve with a time constant, or a custom ramp.
 *
 * @param <T> the kind of the curve's parameter
 */
public abstract class TimeFunction<T> implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    /** The curve's parameter: the time constant of the built-in curves, the custom ramp. */
    public final T val;

    protected TimeFunction(T val) {
        this.val = val;
    }

    /**
     * The ramp-up FDS uses when none is given: a hyperbolic tangent with a time constant of 1 s.
     */
    public static TimeFunction<UnitDouble> newDefault() {
        return new TanH();
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && Objects.equals(val, ((TimeFunction<?>) obj).val);
    }

    public int hashCode() {
        return getClass().hashCode() * 31 + Objects.hashCode(val);
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Hyperbolic tangent ramp-up reaching the full value after about the time constant.
     */
    public static class TanH extends TimeFunction<UnitDouble> {
        static final long serialVersionUID = 1L;

        public TanH() {
            this(new UnitDouble(1.0, SI.SECOND));
        }

        public TanH(UnitDouble tau) {
            super(tau);
        }
    }

    /**
     * Ramp-up with the square of time, reaching the full value at the time constant.
     */
    public static class TSquared extends TimeFunction<UnitDouble> {
        static final long serialVersionUID = 1L;

        public TSquared() {
            this(new UnitDouble(1.0, SI.SECOND));
        }

        public TSquared(UnitDouble tau) {
            super(tau);
        }
    }

    /**
     * Ramp-up following a ramp of fractions of the full value over time.
     */
    public static class Custom extends TimeFunction<Ramp> {
        static final long serialVersionUID = 1L;

        public Custom(Ramp ramp) {
            super(ramp);
        }
    }
}
