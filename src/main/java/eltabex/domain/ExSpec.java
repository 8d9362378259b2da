/*
 * Models one FDS species: its kind, how its weight is given, an initial mass fraction, the species
 * and fractions a lumped species is made of, the physical properties of a primitive species and
 * any parameters written by hand. PrimitiveParams keeps those properties in one map keyed by FDS
 * parameter name, where an absent key means the value is left to FDS's default. Each setter on
 * ExSpec calls changedEvt after storing its value. The composition is also a dependency: the
 * species it names are reported as weak links, and replacing one of them builds a task that swaps
 * the whole composition map for a merged one.
 */
package eltabex.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.domain.variant.ConstProfile;
import eltabex.domain.variant.DefaultProfile;
import eltabex.domain.variant.Variant;
import eltabex.domain.variant.VariantProfile;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Task;

/**
 * A gas species of the simulation (an FDS SPEC): one FDS knows, one the user defines by its
 * molecular weight or formula, a lumped mix of other species, or the fuel of the reaction.
 */
public class ExSpec extends NamedPyroObject implements ICustomFDSPropsContainer, IDirectDependent {

    static final long serialVersionUID = 1L;

    /** Kinds of species, as given by {@link #getType()}. */
    public static final int
        PREDEFINED = 0,
        PRIMITIVE = 1,
        LUMPED_MASS = 2,
        LUMPED_VOLUME = 3,
        REACTION_FUEL = 4;

    /** How a primitive species' weight is given, as by {@link #getWtType()}. */
    public static final int
        WT_MOLECULAR_WEIGHT = 1,
        WT_FORMULA = 2;

    /**
     * Offers either FDS's default or a constant in specific-heat units; its default variant also
     * serves as DEFAULT, the value every unset Variant property of PrimitiveParams returns.
     */
    public static final VariantProfile SPECHEAT_PROFILE = new VariantProfile(
        new DefaultProfile(Intl.intl("Default")),
        new ConstProfile(Intl.intl("Constant"), UnitSystem.SPECIFIC_HEAT, null));

    /* the unit system has no kinds for diffusivity and viscosity: their constants are in SI units */
    public static final VariantProfile DIFFUSIVITY_PROFILE = new VariantProfile(
        new DefaultProfile(Intl.intl("Default")),
        new ConstProfile(Intl.intl("Constant"), UnitSystem.UNITLESS, null));

    public static final VariantProfile VISCOSITY_PROFILE = new VariantProfile(
        new DefaultProfile(Intl.intl("Default")),
        new ConstProfile(Intl.intl("Constant"), UnitSystem.UNITLESS, null));

    /** The value of a property left to FDS's default. */
    private static final Variant DEFAULT = SPECHEAT_PROFILE.getDefault();

    /**
     * The physical properties of a primitive species, each left to FDS's default unless set.
     */
    public static class PrimitiveParams implements Serializable, Cloneable {
        static final long serialVersionUID = 1L;

        /** The values set, by FDS parameter name. */
        private HashMap<String, Object> d_vals = new HashMap<String, Object>();

        /**
         * Returns null for a key never set or since cleared, which is what each isXSet method
         * tests.
         */
        private Object get(String key) {
            return d_vals.get(key);
        }

        /**
         * Clearing by removal rather than storing null keeps "unset" as a single state, so equals
         * and hashCode see a property set back to default the same as one never set.
         */
        private void set(String key, Object val) {
            if (val == null) {
                d_vals.remove(key);
            } else {
                d_vals.put(key, val);
            }
        }

        /**
         * Only a stored Variant is returned; an absent key, or a value of any other type, gives
         * DEFAULT.
         */
        private Variant getVariant(String key) {
            Object val = d_vals.get(key);
            return (val instanceof Variant) ? (Variant) val : DEFAULT;
        }

        /** A constant that is left to FDS's default when null. */
        private Variant getConst(String key) {
            // Wraps the stored value, put there by the matching UnitDouble setter, in a new
            // constant Variant on each call; callers that must tell "default" from "set" use the
            // isXSet method instead of comparing the result.
            Object val = d_vals.get(key);
            return (val == null) ? DEFAULT : Variant.constant(val);
        }

        public Variant getSpecHeat() {
            return getVariant("SPECIFIC_HEAT");
        }

        public void setSpecHeat(Variant val) {
            set("SPECIFIC_HEAT", val);
        }

        public Variant getSpecHeatLiquid() {
            return getVariant("SPECIFIC_HEAT_LIQUID");
        }

        public void setSpecHeatLiquid(Variant val) {
            set("SPECIFIC_HEAT_LIQUID", val);
        }

        public Variant getDiffusivity() {
            return getVariant("DIFFUSIVITY");
        }

        public void setDiffusivity(Variant val) {
            set("DIFFUSIVITY", val);
        }

        public Variant getViscosity() {
            return getVariant("VISCOSITY");
        }

        public void setViscosity(Variant val) {
            set("VISCOSITY", val);
        }

        public Variant getDensityLiquid() {
            return getConst("DENSITY_LIQUID");
        }

        public boolean isDensityLiquidSet() {
            return get("DENSITY_LIQUID") != null;
        }

        public void setDensityLiquid(UnitDouble val) {
            set("DENSITY_LIQUID", val);
        }

        public Variant getVapTemp() {
            return getConst("VAPORIZATION_TEMPERATURE");
        }

        public boolean isVapTempSet() {
            return get("VAPORIZATION_TEMPERATURE") != null;
        }

        public void setVapTemp(UnitDouble val) {
            set("VAPORIZATION_TEMPERATURE", val);
        }

        public Variant getMeltTemp() {
            return getConst("MELTING_TEMPERATURE");
        }

        public boolean isMeltingTempSet() {
            return get("MELTING_TEMPERATURE") != null;
        }

        public void setMeltingTemp(UnitDouble val) {
            set("MELTING_TEMPERATURE", val);
        }

        public Variant getHoVaporization() {
            return getConst("HEAT_OF_VAPORIZATION");
        }

        public boolean isHoVaporizationSet() {
            return get("HEAT_OF_VAPORIZATION") != null;
        }

        public void setHoVaporization(UnitDouble val) {
            set("HEAT_OF_VAPORIZATION", val);
        }

        public Variant getEoFormation() {
            return getConst("ENTHALPY_OF_FORMATION");
        }

        public boolean isEoFormationSet() {
            return get("ENTHALPY_OF_FORMATION") != null;
        }

        public void setEoFormation(UnitDouble val) {
            set("ENTHALPY_OF_FORMATION", val);
        }

        public Variant getHVRefTemp() {
            return getConst("H_V_REFERENCE_TEMPERATURE");
        }

        public boolean isHVRefTempSet() {
            return get("H_V_REFERENCE_TEMPERATURE") != null;
        }

        public void setHVRefTemp(UnitDouble val) {
            set("H_V_REFERENCE_TEMPERATURE", val);
        }

        public Variant getRefEnthalpy() {
            return getConst("REFERENCE_ENTHALPY");
        }

        public boolean isRefEnthalpySet() {
            return get("REFERENCE_ENTHALPY") != null;
        }

        public void setRefEnthalpy(UnitDouble val) {
            set("REFERENCE_ENTHALPY", val);
        }

        /** The reference temperature, FDS's 25 C when not set. */
        public UnitDouble getRefTemp() {
            // When unset this returns 25 in temperature units made by SIUS; setRefTemp(x, false)
            // removes the key, so the getter goes back to 25 even though x was passed.
            Object val = get("REFERENCE_TEMPERATURE");
            return (val == null) ? SIUS.newud(25.0, UnitSystem.TEMPERATURE) : (UnitDouble) val;
        }

        public boolean isRefTempSet() {
            return get("REFERENCE_TEMPERATURE") != null;
        }

        /**
         * @param set false to leave the reference temperature to FDS's default
         */
        public void setRefTemp(UnitDouble val, boolean set) {
            set("REFERENCE_TEMPERATURE", set ? val : null);
        }

        /**
         * Unlike the Variant getters, this and getEpsilonKLJ return null when unset.
         */
        public Double getSigmaLJ() {
            return (Double) get("SIGMALJ");
        }

        public boolean isSigmaLJSet() {
            return get("SIGMALJ") != null;
        }

        public void setSigmaLJ(Double val, boolean set) {
            set("SIGMALJ", set ? val : null);
        }

        public Double getEpsilonKLJ() {
            return (Double) get("EPSILONKLJ");
        }

        public boolean isEpsilonKLJSet() {
            return get("EPSILONKLJ") != null;
        }

        public void setEpsilonKLJ(Double val, boolean set) {
            set("EPSILONKLJ", set ? val : null);
        }

        public boolean isAerosol() {
            // Boolean.TRUE.equals turns an absent key into false without a null check.
            return Boolean.TRUE.equals(get("AEROSOL"));
        }

        /**
         * False is stored as absence, so an aerosol flag switched off equals one never set.
         */
        public void setAerosol(boolean aerosol) {
            set("AEROSOL", aerosol ? Boolean.TRUE : null);
        }

        /**
         * These plain getters (solid density, solid conductivity, mean diameter) return null when
         * unset.
         */
        public UnitDouble getDensitySolid() {
            return (UnitDouble) get("DENSITY_SOLID");
        }

        public void setDensitySolid(UnitDouble val) {
            set("DENSITY_SOLID", val);
        }

        public UnitDouble getConductivitySolid() {
            return (UnitDouble) get("CONDUCTIVITY_SOLID");
        }

        public void setConductivitySolid(UnitDouble val) {
            set("CONDUCTIVITY_SOLID", val);
        }

        public UnitDouble getMeanDiameter() {
            return (UnitDouble) get("MEAN_DIAMETER");
        }

        public void setMeanDiameter(UnitDouble val) {
            set("MEAN_DIAMETER", val);
        }

        /** The RadCal species whose radiation properties this one borrows, "" for none. */
        public String getRadCalSurrogate() {
            Object val = get("RADCAL_ID");
            return (val == null) ? "" : (String) val;
        }

        /**
         * Null and "" both clear the key, so the "" that getRadCalSurrogate returns for none
         * round-trips to an unset value.
         */
        public void setRadCalSurrogate(String id) {
            set("RADCAL_ID", (id == null || id.isEmpty()) ? null : id);
        }

        public boolean equals(Object obj) {
            return obj instanceof PrimitiveParams && d_vals.equals(((PrimitiveParams) obj).d_vals);
        }

        public int hashCode() {
            return d_vals.hashCode();
        }

        /**
         * The map itself is copied, so a set on the copy does not reach the original; the stored
         * values are shared between both.
         */
        @SuppressWarnings("unchecked")
        public PrimitiveParams clone() {
            try {
                PrimitiveParams copy = (PrimitiveParams) super.clone();
                copy.d_vals = (HashMap<String, Object>) d_vals.clone();
                return copy;
            } catch (CloneNotSupportedException ex) {
                // Cannot happen while the class implements Cloneable; wrapped only because the
                // exception is checked.
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Holds one of the kind constants; no setter checks the value given.
     */
    private int d_type;
    private String d_fyi = "";
    /**
     * Null leaves the initial fraction to FDS; ExSpecList.getInitialFractions picks out the
     * species where it is not null.
     */
    private Double d_massFrac0;
    /**
     * Set by whichever of setMolecularWeight or setChemFormula was called last; the other field
     * keeps its old value, so both can be non-empty at once.
     */
    private int d_wtType = WT_MOLECULAR_WEIGHT;
    private UnitDouble d_molecularWeight;
    private String d_chemFormula = "";
    /**
     * Keyed by identity in insertion order, so two distinct ExSpec objects that are equal stay
     * separate components.
     */
    private LinkedIdentityHashMap<ExSpec, Double> d_composition = new LinkedIdentityHashMap<ExSpec, Double>();
    private PrimitiveParams d_primParams = new PrimitiveParams();
    private CustomFDSProps d_customFDSProps = CustomFDSProps.EMPTY;

    /**
     * @param type one of {@link #PREDEFINED}, {@link #PRIMITIVE}, ...
     */
    public ExSpec(String name, int type) {
        super(name);
        d_type = type;
        d_molecularWeight = SIUS.newud(0.0, UnitSystem.MOLECULAR_WEIGHT);
    }

    /**
     * Makes a species with the same name and data as <code>other</code>.
     */
    public ExSpec(ExSpec other) {
        // Fields are copied directly rather than through the setters, so building the copy calls
        // no changedEvt; composition and params get their own copies, while the molecular weight
        // and the custom props are shared.
        super(other.getName());
        d_type = other.d_type;
        d_fyi = other.d_fyi;
        d_massFrac0 = other.d_massFrac0;
        d_wtType = other.d_wtType;
        d_molecularWeight = other.d_molecularWeight;
        d_chemFormula = other.d_chemFormula;
        d_composition = new LinkedIdentityHashMap<ExSpec, Double>(other.d_composition);
        d_primParams = other.d_primParams.clone();
        d_customFDSProps = other.d_customFDSProps;
    }

    public int getType() {
        return d_type;
    }

    /**
     * Changes only the kind; the composition, weight and params are left as they were.
     */
    public void setType(int type) {
        d_type = type;
        changedEvt();
    }

    public String getFYI() {
        return d_fyi;
    }

    public void setFYI(String fyi) {
        // Null is stored as "", so getFYI never returns null.
        d_fyi = (fyi == null) ? "" : fyi;
        changedEvt();
    }

    /**
     * The initial mass fraction of the species in the domain, or null for FDS's default.
     */
    public Double getMassFrac0() {
        return d_massFrac0;
    }

    public void setMassFrac0(Double frac) {
        d_massFrac0 = frac;
        changedEvt();
    }

    /**
     * Whether the weight is given by the molecular weight or by the chemical formula.
     */
    public int getWtType() {
        return d_wtType;
    }

    public UnitDouble getMolecularWeight() {
        return d_molecularWeight;
    }

    /**
     * Also switches the weight type to molecular weight; the chemical formula is kept but no
     * longer selected.
     */
    public void setMolecularWeight(UnitDouble weight) {
        d_molecularWeight = weight;
        d_wtType = WT_MOLECULAR_WEIGHT;
        changedEvt();
    }

    /** @param weight in g/mol */
    public void setMolecularWeight(double weight) {
        setMolecularWeight(SIUS.newud(weight, UnitSystem.MOLECULAR_WEIGHT));
    }

    public String getChemFormula() {
        return d_chemFormula;
    }

    public void setChemFormula(String formula) {
        d_chemFormula = formula;
        d_wtType = WT_FORMULA;
        changedEvt();
    }

    /**
     * The fractions of the species a lumped species is made of.
     */
    public Map<ExSpec, Double> getComposition() {
        // A read-only view of the current map; it stops following the species once setComposition
        // installs a new map.
        return Collections.unmodifiableMap(d_composition);
    }

    /**
     * Makes this a lumped species of the given fractions.
     * @param type {@link #LUMPED_MASS} or {@link #LUMPED_VOLUME}
     */
    public void setComposition(int type, Map<ExSpec, Double> composition) {
        // The type is taken as given and the caller's map is copied, so later changes to that map
        // do not reach this species.
        d_type = type;
        d_composition = new LinkedIdentityHashMap<ExSpec, Double>(composition);
        changedEvt();
    }

    public PrimitiveParams getPrimParams() {
        return d_primParams;
    }

    public void getCustomFDSTypes(Collection<String> types) {
        types.add("SPEC");
    }

    public CustomFDSProps getCustomFDSProps(String fdsNamespace) {
        return d_customFDSProps;
    }

    /**
     * The namespace is ignored: one set of parameters is kept for every namespace, matching the
     * single SPEC type reported by getCustomFDSTypes.
     */
    public void setCustomFDSProps(String fdsNamespace, CustomFDSProps props) {
        d_customFDSProps = props;
        changedEvt();
    }

    /**
     * super.clone copies fields shallowly; the composition and params are replaced here so the
     * clone can be edited apart from this species, while the remaining fields are shared.
     */
    public Object clone() {
        ExSpec copy = (ExSpec) super.clone();
        copy.d_composition = new LinkedIdentityHashMap<ExSpec, Double>(d_composition);
        copy.d_primParams = d_primParams.clone();
        return copy;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The cast below depends on super.equals having returned false for any object that is not
        // an ExSpec.
        if (!super.equals(obj)) {
            return false;
        }
        ExSpec other = (ExSpec) obj;
        return d_type == other.d_type && d_wtType == other.d_wtType
            && Objects.equals(d_fyi, other.d_fyi)
            && Objects.equals(d_massFrac0, other.d_massFrac0)
            && Objects.equals(d_molecularWeight, other.d_molecularWeight)
            && Objects.equals(d_chemFormula, other.d_chemFormula)
            && d_primParams.equals(other.d_primParams)
            && d_customFDSProps.equals(other.d_customFDSProps)
            && Util.identityMapsEqual(d_composition, other.d_composition);
    }

    public String toString() {
        return getName();
    }

    // ------------------------------------------------------------------
    // The species a lumped species is made of

    public void takeDepSnapshot(DepList deps) {
        // Each component species is reported as a weak link; the fractions themselves are not part
        // of the dependency.
        deps.add(DLink.WEAK, d_composition.keySet());
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements) {
        // Only another species can stand in for a component, so every candidate of another type is
        // removed from the given set in place.
        Util.removeAllNotOfType(replacements, ExSpec.class);
    }

    public Task taskReplaceDep(final IPyroObject old, IPyroObject repl) {
        // A species that is not a component leaves nothing to change.
        if (!d_composition.containsKey(old)) {
            return EmptyTask.INSTANCE;
        }
        // A copy of the current composition is kept so the task holds the state to go back to.
        final LinkedIdentityHashMap<ExSpec, Double> before = new LinkedIdentityHashMap<ExSpec, Double>(d_composition);
        final LinkedIdentityHashMap<ExSpec, Double> after = new LinkedIdentityHashMap<ExSpec, Double>();
        for (Map.Entry<ExSpec, Double> e : before.entrySet()) {
            // A null replacement drops the component; the cast of null succeeds.
            ExSpec spec = (e.getKey() == old) ? (ExSpec) repl : e.getKey();
            if (spec != null) {
                // If the replacement is already a component, the fractions add up at the position
                // of the first one met: {A: 0.3, B: 0.7} with A replaced by B gives B = 0.3 first,
                // then 0.3 + 0.7, so {B: 1.0}.
                Double frac = after.get(spec);
                after.put(spec, (frac == null) ? e.getValue() : frac + e.getValue());
            }
        }
        // The task is given both maps and calls set with the one it applies; set goes through
        // setComposition with the current type, so the kind is unchanged and changedEvt is called.
        return new AReplaceRefTask<Map<ExSpec, Double>>(before, after) {
            protected void set(Map<ExSpec, Double> comp) {
                setComposition(getType(), comp);
            }
        };
    }

    public Task taskUpdateDep(IPyroObject dep, Collection<Object> events) {
        // Changes inside a component species need no update here, so every event gives an empty
        // task.
        return EmptyTask.INSTANCE;
    }
}
