package eltabex.domain.variant;

import thunderheadeng.units.UnitDouble;

/**
 * The property is a constant of a given unit type.
 */
public class ConstProfile extends AProfile {

    static final long serialVersionUID = 1L;

    private final int d_unitType;
    private final UnitDouble d_def;

    /**
     * @param unitType unit type of the constant (a kind code of {@link eltabex.unitsystem.UnitSystem})
     * @param def the constant offered first, or null for none
     */
    public ConstProfile(String name, int unitType, UnitDouble def) {
        super(name);
        d_unitType = unitType;
        d_def = def;
    }

    public int getUnitType() {
        return d_unitType;
    }

    public Variant getDefault() {
        return Variant.constant(d_def);
    }
}
