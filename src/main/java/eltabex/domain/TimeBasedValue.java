package eltabex.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * A value that ramps up over time following a {@link TimeFunction}.
 *
 * @param <T> type of the value
 */
public class TimeBasedValue<T> implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    /** The full value. */
    public final T val;

    /** How the value ramps up. */
    public final TimeFunction<?> func;

    public TimeBasedValue(T val, TimeFunction<?> func) {
        this.val = val;
        this.func = func;
    }

    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        TimeBasedValue<?> other = (TimeBasedValue<?>) obj;
        return Objects.equals(val, other.val) && Objects.equals(func, other.func);
    }

    public int hashCode() {
        return Objects.hashCode(val) * 31 + Objects.hashCode(func);
    }

    @SuppressWarnings("unchecked")
    public TimeBasedValue<T> clone() {
        try {
            return (TimeBasedValue<T>) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
