package eltabex.domain.ramp;

import eltabex.Intl;

/**
 * The usual independent values of ramps.
 */
public enum RampInputs implements IRampInput {
    TIME(Intl.intl("Time")),
    /** Temperature, for properties that vary with heat (specific heat, conductivity). */
    HEAT(Intl.intl("Temperature")),
    XPOS(Intl.intl("X Position"));

    private final String d_label;

    private RampInputs(String label) {
        d_label = label;
    }

    public String toString() {
        return d_label;
    }
}
