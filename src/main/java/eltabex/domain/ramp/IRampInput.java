package eltabex.domain.ramp;

/**
 * What the independent value of a {@link Ramp} is (time, temperature, position, ...); its
 * <code>toString()</code> names it for the user.
 */
public interface IRampInput {
}
