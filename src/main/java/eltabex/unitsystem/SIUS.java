/*
 * Holds, in a single instance, the unit for each kind code of UnitSystem. The units are filled
 * once, in the private constructor, into an array indexed by the code. The static unit and newud
 * helpers go through that instance, and getUnit rejects any code that has no entry.
 */
package eltabex.unitsystem;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/**
 * The SI unit system, with the units that FDS input files use (°C, kW, kJ/kg, ...). The FDS
 * parsers and renderers read and write values in these units.
 */
public class SIUS extends UnitSystem {
	private static final SIUS s_instance = new SIUS();

	/**
	 * Sized by the highest code, VOLUME_FRACTION (87), which gives 88 slots. The codes are sparse,
	 * so slots such as 15, 16 and 23 stay null.
	 */
	private final Unit<?>[] d_units = new Unit<?>[VOLUME_FRACTION + 1];

	private SIUS() {
		Unit<?> m = SI.METER, s = SI.SECOND, kg = SI.KILOGRAM;
		Unit<?> kJ = SI.KILO(SI.JOULE);
		d_units[LENGTH] = m;
		// Temperatures are read in degrees Celsius, while the compound units below use kelvin. A
		// one-degree difference is the same size in both scales.
		d_units[TEMPERATURE] = SI.CELSIUS;
		d_units[TIME] = s;
		// Square root of metre times second, the unit of the response time index.
		d_units[RTI] = m.multiply(s).root(2);
		d_units[DENSITY] = kg.divide(m.pow(3));
		d_units[SPECIFIC_HEAT] = kJ.divide(kg.multiply(SI.KELVIN));
		d_units[CONDUCTIVITY] = SI.WATT.divide(m.multiply(SI.KELVIN));
		d_units[ABSORPTION_COEFFICIENT] = Unit.ONE.divide(m);
		d_units[VELOCITY] = m.divide(s);
		d_units[ACCELERATION] = m.divide(s.pow(2));
		d_units[MASS] = kg;
		d_units[MASS_FLOW] = kg.divide(s);
		d_units[PIPE_PRESSURE] = NonSI.BAR;
		d_units[VOLUME_FLOW_RATE] = NonSI.LITER.divide(NonSI.MINUTE);
		d_units[POWER] = SI.KILO(SI.WATT);
		d_units[ACTIVATION_ENERGY] = kJ.divide(SI.KILO(SI.MOLE));
		d_units[MASS_FRACTION] = Unit.ONE;
		d_units[HRRPUV] = SI.KILO(SI.WATT).divide(m.pow(3));
		d_units[MOLECULAR_WEIGHT] = SI.GRAM.divide(SI.MOLE);
		d_units[EXTINGUISHING_COEFFICIENT] = m.pow(2).divide(kg.multiply(s));
		d_units[HRRPUA] = SI.KILO(SI.WATT).divide(m.pow(2));
		d_units[VOLUME_FLUX] = m.pow(3).divide(s);
		d_units[ENTHALPY_OF_FORMATION] = kJ.divide(SI.MOLE);
		d_units[LAPSE_RATE] = SI.KELVIN.divide(m);
		d_units[UNITLESS] = Unit.ONE;
		d_units[ANGLE] = NonSI.DEGREE_ANGLE;
		d_units[OBSCURATION] = NonSI.PERCENT.divide(m);
		d_units[HEAT_FLUX] = SI.KILO(SI.WATT).divide(m.pow(2));
		d_units[PRESSURE] = SI.PASCAL;
		d_units[MLRPUA] = kg.divide(m.pow(2).multiply(s));
		d_units[MASS_FLUX] = kg.divide(m.pow(2).multiply(s));
		d_units[SPECIFIC_ENERGY] = kJ.divide(kg);
		d_units[PRE_EXPONENTIAL] = Unit.ONE.divide(s);
		// Flow per square root of pressure: litres per minute divided by bar to the power one
		// half.
		d_units[K_FACTOR] = NonSI.LITER.divide(NonSI.MINUTE.multiply(NonSI.BAR.root(2)));
		d_units[C_FACTOR] = m.divide(s).root(2);
		d_units[PARTICLE_DIAMETER] = SI.MICRO(m);
		d_units[AREA] = m.pow(2);
		d_units[HEAT_TRANSFER_COEFFICIENT] = SI.WATT.divide(m.pow(2).multiply(SI.KELVIN));
		d_units[VOLUME_FRACTION] = Unit.ONE;
	}

	public static SIUS getInstance() {
		return s_instance;
	}

	/** @return the SI unit of the given kind (see {@link UnitSystem}'s kind codes) */
	public static Unit<?> unit(int kind) {
		return s_instance.getUnit(kind);
	}

	/** @return <code>value</code> in the SI unit of the given kind */
	public static UnitDouble newud(double value, int kind) {
		// No conversion takes place: value must already be in the SI unit, so newud(20,
		// TEMPERATURE) means 20 °C.
		return new UnitDouble(value, unit(kind));
	}

	@Override
	public String getSystemName() {
		return "SI";
	}

	@Override
	public Unit<?> getUnit(int kind) {
		// The range check comes before indexing, so -1 or 88 gives null instead of an array
		// exception. Unfilled codes inside the range, such as 15, are null too, and both cases end
		// in IllegalArgumentException.
		Unit<?> u = kind >= 0 && kind < d_units.length ? d_units[kind] : null;
		if (u == null)
			throw new IllegalArgumentException("No unit of kind " + kind);
		return u;
	}
}
