package eltabex.domain.quantity;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.INamed;
import eltabex.domain.boundcond.mat.Material;
import eltabex.unitsystem.UnitSystem;

/**
 * The output quantities of FDS that EltaBex records: the FDS name, where the quantity is
 * measured and the unit type of its values.
 */
public enum Quantity implements IQuantity {
    TIME("TIME", Intl.intl("Time"), QuantityType.GLOBAL, UnitSystem.TIME),
    HRR("HRR", Intl.intl("Heat Release Rate"), QuantityType.GLOBAL, UnitSystem.POWER),
    TEMPERATURE("TEMPERATURE", Intl.intl("Temperature"), QuantityType.GAS, UnitSystem.TEMPERATURE),
    THERMOCOUPLE("THERMOCOUPLE", Intl.intl("Thermocouple"), QuantityType.GAS, UnitSystem.TEMPERATURE),
    PRESSURE("PRESSURE", Intl.intl("Pressure"), QuantityType.GAS, UnitSystem.PRESSURE),
    VELOCITY("VELOCITY", Intl.intl("Velocity"), QuantityType.GAS, UnitSystem.VELOCITY),
    U_VELOCITY("U-VELOCITY", Intl.intl("U-Velocity"), QuantityType.GAS, UnitSystem.VELOCITY),
    V_VELOCITY("V-VELOCITY", Intl.intl("V-Velocity"), QuantityType.GAS, UnitSystem.VELOCITY),
    W_VELOCITY("W-VELOCITY", Intl.intl("W-Velocity"), QuantityType.GAS, UnitSystem.VELOCITY),
    VISIBILITY("VISIBILITY", Intl.intl("Visibility"), QuantityType.GAS, UnitSystem.LENGTH),
    HRRPUV("HRRPUV", Intl.intl("Heat Release Rate per Unit Volume"), QuantityType.GAS, UnitSystem.HRRPUV),
    /** Density of a species; made with {@link #create(INamed)}. */
    SPEC_DENSITY("DENSITY", Intl.intl("Density"), QuantityType.GAS, UnitSystem.DENSITY, ExSpec.class),
    /** Mass fraction of a species; made with {@link #create(INamed)}. */
    MASS_FRACTION("MASS FRACTION", Intl.intl("Mass Fraction"), QuantityType.GAS, UnitSystem.MASS_FRACTION, ExSpec.class),
    /** Volume fraction of a species; made with {@link #create(INamed)}. */
    VOLUME_FRACTION("VOLUME FRACTION", Intl.intl("Volume Fraction"), QuantityType.GAS, UnitSystem.VOLUME_FRACTION, ExSpec.class),
    MASS_FLOW("MASS FLOW", Intl.intl("Mass Flow"), QuantityType.GAS, UnitSystem.MASS_FLOW),
    HEAT_FLOW("HEAT FLOW", Intl.intl("Heat Flow"), QuantityType.GAS, UnitSystem.POWER),
    VOLUME_FLOW("VOLUME FLOW", Intl.intl("Volume Flow"), QuantityType.GAS, UnitSystem.VOLUME_FLUX),
    LAYER_HEIGHT("LAYER HEIGHT", Intl.intl("Layer Height"), QuantityType.LINE, UnitSystem.LENGTH),
    UPPER_TEMPERATURE("UPPER TEMPERATURE", Intl.intl("Upper Layer Temperature"), QuantityType.LINE, UnitSystem.TEMPERATURE),
    LOWER_TEMPERATURE("LOWER TEMPERATURE", Intl.intl("Lower Layer Temperature"), QuantityType.LINE, UnitSystem.TEMPERATURE),
    PATH_OBSCURATION("PATH OBSCURATION", Intl.intl("Path Obscuration"), QuantityType.LINE, UnitSystem.OBSCURATION),
    WALL_TEMPERATURE("WALL TEMPERATURE", Intl.intl("Wall Temperature"), QuantityType.SOLID, UnitSystem.TEMPERATURE),
    INSIDE_WALL_TEMPERATURE("INSIDE WALL TEMPERATURE", Intl.intl("Inside Wall Temperature"), QuantityType.SOLID, UnitSystem.TEMPERATURE),
    GAUGE_HEAT_FLUX("GAUGE HEAT FLUX", Intl.intl("Gauge Heat Flux"), QuantityType.SOLID, UnitSystem.HEAT_FLUX),
    NET_HEAT_FLUX("NET HEAT FLUX", Intl.intl("Net Heat Flux"), QuantityType.SOLID, UnitSystem.HEAT_FLUX),
    RADIATIVE_HEAT_FLUX("RADIATIVE HEAT FLUX", Intl.intl("Radiative Heat Flux"), QuantityType.SOLID, UnitSystem.HEAT_FLUX),
    CONVECTIVE_HEAT_FLUX("CONVECTIVE HEAT FLUX", Intl.intl("Convective Heat Flux"), QuantityType.SOLID, UnitSystem.HEAT_FLUX),
    PRESSURE_COEFFICIENT("PRESSURE COEFFICIENT", Intl.intl("Pressure Coefficient"), QuantityType.SOLID, UnitSystem.UNITLESS),
    MASS_FLOW_WALL("MASS FLOW WALL", Intl.intl("Mass Flow into Wall"), QuantityType.SOLID, UnitSystem.MASS_FLOW),
    HEAT_FLOW_WALL("HEAT FLOW WALL", Intl.intl("Heat Flow into Wall"), QuantityType.SOLID, UnitSystem.POWER),
    BURNING_RATE("BURNING RATE", Intl.intl("Burning Rate"), QuantityType.SOLID, UnitSystem.MLRPUA),
    /** Density of a material in a solid; made with {@link #create(INamed)}. */
    SOLID_DENSITY("SOLID DENSITY", Intl.intl("Solid Density"), QuantityType.SOLID, UnitSystem.DENSITY, Material.class);

    /** The name of the quantity in FDS input. */
    public final String fdsName;

    public final QuantityType quantityType;

    /** Unit type of the values (a kind code of {@link UnitSystem}). */
    public final int unitType;

    /** The kinds of the objects the quantity is of (a species, a material), if any. */
    public final Class<?>[] requiredTypes;

    private final String d_description;

    private Quantity(String fdsName, String description, QuantityType type, int unitType, Class<?>... requiredTypes) {
        this.fdsName = fdsName;
        this.quantityType = type;
        this.unitType = unitType;
        this.requiredTypes = requiredTypes;
        d_description = description;
    }

    public Quantity get() {
        return this;
    }

    public String getDescription() {
        return d_description;
    }

    /** The quantity as a device records it. */
    public IQuantity create() {
        return this;
    }

    /** The quantity of the given object (a species, for densities and fractions). */
    public ObjectQuantity create(INamed obj) {
        return new ObjectQuantity(this, obj);
    }

    /**
     * The quantity of the objects of its {@link #requiredTypes}, in that order.
     */
    public IQuantity create(Object... objs) {
        return (objs.length == 0) ? this : create((INamed) objs[0]);
    }

    public String toString() {
        return d_description;
    }
}
