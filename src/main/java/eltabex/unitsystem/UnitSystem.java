package eltabex.unitsystem;

import org.jscience.physics.units.Unit;

/**
 * The units in which the program shows and reads each kind of value. A kind is one of the
 * int codes below; quantities keep their kind as their <code>unitType</code>, and
 * {@link #getUnit(int)} gives its unit.
 */
public abstract class UnitSystem {
	public static final int LENGTH = 0;
	public static final int TEMPERATURE = 1;
	public static final int TIME = 2;
	/** Response time index of a sprinkler link, (m·s)^½ */
	public static final int RTI = 3;
	public static final int DENSITY = 4;
	public static final int SPECIFIC_HEAT = 5;
	public static final int CONDUCTIVITY = 6;
	/** Absorption coefficient, also the radiation model's KAPPA0 */
	public static final int ABSORPTION_COEFFICIENT = 7;
	public static final int VELOCITY = 8;
	public static final int ACCELERATION = 9;
	public static final int MASS = 10;
	public static final int MASS_FLOW = 11;
	/** Sprinkler operating pressure */
	public static final int PIPE_PRESSURE = 12;
	/** Sprinkler and nozzle flow rate */
	public static final int VOLUME_FLOW_RATE = 13;
	/** Heat release or exchange rate */
	public static final int POWER = 14;
	public static final int ACTIVATION_ENERGY = 17;
	public static final int MASS_FRACTION = 18;
	public static final int HRRPUV = 19;
	public static final int MOLECULAR_WEIGHT = 20;
	/** Extinguishing coefficient (E_COEFFICIENT) */
	public static final int EXTINGUISHING_COEFFICIENT = 21;
	public static final int HRRPUA = 22;
	/** Volume flow of a vent, fan or duct */
	public static final int VOLUME_FLUX = 24;
	public static final int ENTHALPY_OF_FORMATION = 25;
	/** Atmospheric temperature lapse rate */
	public static final int LAPSE_RATE = 26;
	public static final int UNITLESS = 28;
	public static final int ANGLE = 29;
	/** Smoke obscuration per length */
	public static final int OBSCURATION = 30;
	public static final int HEAT_FLUX = 33;
	public static final int PRESSURE = 39;
	public static final int MLRPUA = 44;
	public static final int MASS_FLUX = 45;
	/** Energy per mass: heats of combustion, reaction and vaporization, enthalpies */
	public static final int SPECIFIC_ENERGY = 46;
	/** Pre-exponential factor of a reaction rate */
	public static final int PRE_EXPONENTIAL = 50;
	/** Sprinkler K-factor */
	public static final int K_FACTOR = 58;
	/** Sprinkler link conduction factor */
	public static final int C_FACTOR = 60;
	public static final int PARTICLE_DIAMETER = 61;
	public static final int AREA = 68;
	public static final int HEAT_TRANSFER_COEFFICIENT = 81;
	public static final int VOLUME_FRACTION = 87;

	/** @return the name under which the preferences store the choice of this system */
	public abstract String getSystemName();

	/**
	 * @param kind one of the kind codes of this class
	 * @throws IllegalArgumentException for an unknown kind
	 */
	public abstract Unit<?> getUnit(int kind);

	public Unit<?> getLengthUnit() {
		return getUnit(LENGTH);
	}

	public Unit<?> getTempUnit() {
		return getUnit(TEMPERATURE);
	}

	public Unit<?> getTimeUnit() {
		return getUnit(TIME);
	}

	public Unit<?> getVelocityUnit() {
		return getUnit(VELOCITY);
	}

	public Unit<?> getAccelUnit() {
		return getUnit(ACCELERATION);
	}

	public Unit<?> getMass() {
		return getUnit(MASS);
	}

	public Unit<?> getMassFlowrateUnit() {
		return getUnit(MASS_FLOW);
	}

	public Unit<?> getMassFractionUnit() {
		return getUnit(MASS_FRACTION);
	}

	public Unit<?> getUnitlessUnit() {
		return getUnit(UNITLESS);
	}

	public Unit<?> getDensityUnit() {
		return getUnit(DENSITY);
	}

	public Unit<?> getSpecHeatUnit() {
		return getUnit(SPECIFIC_HEAT);
	}

	public Unit<?> getConductivityUnit() {
		return getUnit(CONDUCTIVITY);
	}

	public Unit<?> getAbsorptionCoefficientUnit() {
		return getUnit(ABSORPTION_COEFFICIENT);
	}

	public Unit<?> getKappa0Unit() {
		return getUnit(ABSORPTION_COEFFICIENT);
	}

	public Unit<?> getHeatOfCombustion() {
		return getUnit(SPECIFIC_ENERGY);
	}

	public Unit<?> getHeatOfReaction() {
		return getUnit(SPECIFIC_ENERGY);
	}

	public Unit<?> getHeatOfVaporization() {
		return getUnit(SPECIFIC_ENERGY);
	}

	public Unit<?> getSpecEnthalpyUnit() {
		return getUnit(SPECIFIC_ENERGY);
	}

	public Unit<?> getEnthalpyOfFormation() {
		return getUnit(ENTHALPY_OF_FORMATION);
	}

	public Unit<?> getActivationEnergy() {
		return getUnit(ACTIVATION_ENERGY);
	}

	public Unit<?> getMolecularWeightUnit() {
		return getUnit(MOLECULAR_WEIGHT);
	}

	public Unit<?> getHRRPUAUnit() {
		return getUnit(HRRPUA);
	}

	public Unit<?> getHRRPUVUnit() {
		return getUnit(HRRPUV);
	}

	public Unit<?> getMLRPUA() {
		return getUnit(MLRPUA);
	}

	public Unit<?> getExtinguishingCoefficientUnit() {
		return getUnit(EXTINGUISHING_COEFFICIENT);
	}

	public Unit<?> getHeatExchangeRate() {
		return getUnit(POWER);
	}

	public Unit<?> getVolumeFluxUnit() {
		return getUnit(VOLUME_FLUX);
	}

	public Unit<?> getVolumeFlowrateUnit() {
		return getUnit(VOLUME_FLOW_RATE);
	}

	public Unit<?> getAmbientPressureUnit() {
		return getUnit(PRESSURE);
	}

	public Unit<?> getPipePressureUnit() {
		return getUnit(PIPE_PRESSURE);
	}

	public Unit<?> getAtmGradUnit() {
		return getUnit(LAPSE_RATE);
	}
}
