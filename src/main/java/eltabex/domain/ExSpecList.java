package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.Intl;

/**
 * The list of the species of a model.  FDS knows a set of species by name
 * ({@link Predefined}); a model holds copies of those it uses, and its own.
 */
public class ExSpecList extends Composite<ExSpec> {

    static final long serialVersionUID = 1L;

    /** The name of the fuel species defined by the reaction, when no other is given. */
    private static final String DEFAULT_FUEL_NAME = "REAC_FUEL";

    /** The lumped species FDS makes for the simple chemistry model. */
    private static final String[] IMPLICIT_SPECS = { "AIR", "PRODUCTS" };

    private static final ExSpec s_defaultFuel = new ExSpec(DEFAULT_FUEL_NAME, ExSpec.REACTION_FUEL);

    /**
     * The species FDS knows by name.
     */
    public enum Predefined {
        ACETONE("ACETONE", "C3H6O"),
        ACETYLENE("ACETYLENE", "C2H2"),
        ACROLEIN("ACROLEIN", "C3H4O"),
        ARGON("ARGON", "Ar"),
        BENZENE("BENZENE", "C6H6"),
        BUTANE("BUTANE", "C4H10"),
        CARBON_DIOXIDE("CARBON DIOXIDE", "CO2"),
        CARBON_MONOXIDE("CARBON MONOXIDE", "CO"),
        ETHANE("ETHANE", "C2H6"),
        ETHANOL("ETHANOL", "C2H5OH"),
        ETHYLENE("ETHYLENE", "C2H4"),
        FORMALDEHYDE("FORMALDEHYDE", "CH2O"),
        HELIUM("HELIUM", "He"),
        HYDROGEN("HYDROGEN", "H2"),
        HYDROGEN_BROMIDE("HYDROGEN BROMIDE", "HBr"),
        HYDROGEN_CHLORIDE("HYDROGEN CHLORIDE", "HCl"),
        HYDROGEN_CYANIDE("HYDROGEN CYANIDE", "HCN"),
        HYDROGEN_FLUORIDE("HYDROGEN FLUORIDE", "HF"),
        ISOPROPANOL("ISOPROPANOL", "C3H8O"),
        METHANE("METHANE", "CH4"),
        METHANOL("METHANOL", "CH3OH"),
        N_DECANE("N-DECANE", "C10H22"),
        N_HEPTANE("N-HEPTANE", "C7H16"),
        N_HEXANE("N-HEXANE", "C6H14"),
        N_OCTANE("N-OCTANE", "C8H18"),
        NITRIC_OXIDE("NITRIC OXIDE", "NO"),
        NITROGEN("NITROGEN", "N2"),
        NITROGEN_DIOXIDE("NITROGEN DIOXIDE", "NO2"),
        NITROUS_OXIDE("NITROUS OXIDE", "N2O"),
        OXYGEN("OXYGEN", "O2"),
        PROPANE("PROPANE", "C3H8"),
        PROPYLENE("PROPYLENE", "C3H6"),
        SOOT("SOOT", "C"),
        SULFUR_DIOXIDE("SULFUR DIOXIDE", "SO2"),
        SULFUR_HEXAFLUORIDE("SULFUR HEXAFLUORIDE", "SF6"),
        TOLUENE("TOLUENE", "C7H8"),
        WATER_VAPOR("WATER VAPOR", "H2O");

        /** The species, as FDS names it. */
        public final ExSpec spec;

        private Predefined(String fdsName, String formula) {
            spec = new ExSpec(fdsName, ExSpec.PREDEFINED);
            spec.setChemFormula(formula);
        }
    }

    /** The species whose radiation properties RadCal knows, as surrogates for others. */
    private static final String[] RADCAL_SURROGATES = {
        "METHANE", "ETHANE", "ETHYLENE", "PROPANE", "PROPYLENE", "N-HEPTANE", "TOLUENE", "METHANOL", "MMA" };

    /** Name the default fuel takes when it is made; an FDS file may give one. */
    private String d_reacDefaultAlias = DEFAULT_FUEL_NAME;

    public ExSpecList() {
        this(Intl.intl("Species"));
    }

    public ExSpecList(String name) {
        super(name, ExSpec.class);
    }

    public static boolean isPredefinedSpecies(String name) {
        return getPredefinedSpecies(name) != null;
    }

    /**
     * The species FDS knows by the given name, or null.
     */
    public static ExSpec getPredefinedSpecies(String name) {
        for (Predefined p : Predefined.values()) {
            if (p.spec.getName().equals(name)) {
                return p.spec;
            }
        }
        return null;
    }

    public static String[] getRadCalSurrogates() {
        return RADCAL_SURROGATES.clone();
    }

    /**
     * The fuel species defined by the reaction itself.
     * @param newInstance true for a species of its own (for a reaction to keep), false for the
     * shared one (to compare with and show)
     */
    public static ExSpec getDefaultFuel(boolean newInstance) {
        return newInstance ? new ExSpec(s_defaultFuel) : s_defaultFuel;
    }

    /**
     * The fuel species defined by the reaction in <code>list</code>; if it has none, one is
     * made, named after the list's default alias made unique by <code>names</code>.
     * @param add whether to put a new fuel species into the list
     */
    public static ExSpec getDefaultFuel(ExSpecList list, NameGenerator names, boolean add) {
        for (ExSpec spec : list.flatten()) {
            if (spec.getType() == ExSpec.REACTION_FUEL) {
                return spec;
            }
        }
        ExSpec fuel = new ExSpec(names.generateValidName(list.d_reacDefaultAlias), ExSpec.REACTION_FUEL);
        if (add) {
            list.add(fuel);
        }
        return fuel;
    }

    /**
     * Sets the name the reaction's own fuel species takes when it is made (the FUEL named by an
     * FDS file that defines no such species).
     */
    public void setReacDefaultAlias(String alias) {
        d_reacDefaultAlias = alias;
    }

    public String getReacDefaultAlias() {
        return d_reacDefaultAlias;
    }

    /**
     * Adds the lumped species FDS makes for the simple chemistry model, if missing.
     */
    public void addImplicitSpecs() {
        for (String name : IMPLICIT_SPECS) {
            if (get(name) == null) {
                add(new ExSpec(name, ExSpec.PREDEFINED));
            }
        }
    }

    /**
     * The species with an initial mass fraction.
     */
    public Collection<ExSpec> getInitialFractions() {
        List<ExSpec> res = new ArrayList<ExSpec>();
        for (ExSpec spec : flatten()) {
            if (spec.getMassFrac0() != null) {
                res.add(spec);
            }
        }
        return res;
    }
}
