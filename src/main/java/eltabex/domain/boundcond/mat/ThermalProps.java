/*
 * Holds a material's conductivity, density, specific heat, emissivity and absorption coefficient
 * in public final fields that a constructor sets once. The no-argument constructor passes its
 * defaults to the full constructor. Equality compares all five fields, but the hash uses
 * emissivity alone.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.domain.IHeatBasedValue;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Thermal properties of a material. Conductivity and specific heat are constant or depend on temperature.
*/
public class ThermalProps implements Serializable {
	static final long serialVersionUID = 1L;
	
	public final IHeatBasedValue d_conductivity;
	public final UnitDouble d_density;
	public final IHeatBasedValue d_specificHeat;
	public final double d_emissivity;
	public final UnitDouble d_absorptionCoeff;
	
	/**
		FDS's defaults: no density, conductivity or specific heat yet, emissivity 0.9,
		absorption coefficient 50000 1/m.
	*/
	public ThermalProps() {
		// Conductivity is in W/(m K), density in kg/m3 and specific heat in kJ/(kg K). The two
		// heat-based values are wrapped as IHeatBasedValue.Constant, so they do not vary with
		// temperature.
		this(new IHeatBasedValue.Constant(new UnitDouble(0.0, SI.WATT.divide(SI.METER).divide(SI.KELVIN))),
			new UnitDouble(0.0, SI.KILOGRAM.divide(SI.METER.pow(3))),
			new IHeatBasedValue.Constant(new UnitDouble(0.0, SI.KILO(SI.JOULE).divide(SI.KILOGRAM).divide(SI.KELVIN))),
			0.9,
			new UnitDouble(5.0e4, SI.METER.pow(-1)));
	}
	
	public ThermalProps(IHeatBasedValue conductivity, UnitDouble density, IHeatBasedValue specificHeat,
			double emissivity, UnitDouble absorptionCoeff) {
		d_conductivity = conductivity;
		d_density = density;
		d_specificHeat = specificHeat;
		d_emissivity = emissivity;
		d_absorptionCoeff = absorptionCoeff;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ThermalProps)) {
			return false;
		} else {
			ThermalProps other = (ThermalProps)obj;
			// Emissivity is a primitive and is compared directly. The four object fields are
			// compared with theUtil.equal.
			return d_emissivity == other.d_emissivity
					&& theUtil.equal(d_conductivity, other.d_conductivity)
					&& theUtil.equal(d_density, other.d_density)
					&& theUtil.equal(d_specificHeat, other.d_specificHeat)
					&& theUtil.equal(d_absorptionCoeff, other.d_absorptionCoeff);
		}
	}
	
	@Override
	public int hashCode() {
		// The hash uses emissivity only, so materials that differ only in their other properties
		// get the same hash.
		return Double.hashCode(d_emissivity);
	}
}
