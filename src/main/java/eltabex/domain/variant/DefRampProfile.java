package eltabex.domain.variant;

import java.util.Collections;

import eltabex.Intl;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;

/**
 * The property is a ramp over one of the given inputs; it starts as an empty ramp over the
 * first.
 */
public class DefRampProfile extends AProfile {

    static final long serialVersionUID = 1L;

    /**
     * The inputs of the ramps of HVAC parts.
     */
    public enum Input implements IRampInput {
        PRESSURE(Intl.intl("Pressure")),
        MASS(Intl.intl("Mass")),
        SIGNALS(Intl.intl("Control Signal"));

        private final String d_label;

        private Input(String label) {
            d_label = label;
        }

        public String toString() {
            return d_label;
        }
    }

    private final int d_valUnit;
    private final Input[] d_inputs;

    /**
     * @param valUnit unit type of the ramp values (a kind code of {@link eltabex.unitsystem.UnitSystem})
     */
    public DefRampProfile(String name, int valUnit, Input[] inputs) {
        super(name);
        d_valUnit = valUnit;
        d_inputs = inputs.clone();
    }

    public Input[] getInputs() {
        return d_inputs.clone();
    }

    public Variant getDefault() {
        return Variant.ramp(new Ramp(Collections.<Ramp.Entry>emptyList(), d_inputs[0], d_valUnit));
    }
}
