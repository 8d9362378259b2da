package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import eltabex.domain.TimeFunction;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Thermal behaviour of a surface: the convective heat transfer model and one thermal boundary condition
	(adiabatic, fixed temperature, calculated temperature, net heat flux or total heat flux).
	Made by the static factories.
*/
public class TempRegulation implements Serializable {
	static final long serialVersionUID = 1L;
	
	/**
		The kinds of thermal boundary condition.
	*/
	private enum Kind {
		ADIABATIC, FIXED_TEMP, CALC_TEMP, NET_HEAT_FLUX, GROSS_FLUX;
	}
	
	/**
		Values of the thermal boundary condition; the ones that its kind does not use are null.
	*/
	public static class ThermalBCs implements Serializable {
		static final long serialVersionUID = 1L;
		
		/** Front surface temperature; null means ambient. */
		public final UnitDouble d_temperature;
		
		public final double d_emissivity;
		
		/** Convective heat flux of a total heat flux condition. */
		public final UnitDouble d_heatFlux;
		
		/** Net heat flux. */
		public final UnitDouble d_netHeatFlux;
		
		/** Ramp of the temperature or convective heat flux. */
		public final TimeFunction d_rampup;
		
		private ThermalBCs(UnitDouble temperature, double emissivity, UnitDouble heatFlux, UnitDouble netHeatFlux, TimeFunction rampup) {
			d_temperature = temperature;
			d_emissivity = emissivity;
			d_heatFlux = heatFlux;
			d_netHeatFlux = netHeatFlux;
			d_rampup = rampup;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ThermalBCs)) {
				return false;
			} else {
				ThermalBCs other = (ThermalBCs)obj;
				return d_emissivity == other.d_emissivity
						&& theUtil.equal(d_temperature, other.d_temperature)
						&& theUtil.equal(d_heatFlux, other.d_heatFlux)
						&& theUtil.equal(d_netHeatFlux, other.d_netHeatFlux)
						&& theUtil.equal(d_rampup, other.d_rampup);
			}
		}
		
		@Override
		public int hashCode() {
			return Double.hashCode(d_emissivity);
		}
	}
	
	private final Kind d_kind;
	
	public final ThermalBCs d_thermalBCs;
	
	/**
		User given heat transfer coefficient; null for FDS's model.
	*/
	public final UnitDouble d_htCoef;
	
	/**
		Whether the logarithmic law of the wall gives the heat transfer.
	*/
	public final boolean d_logarithmic;
	
	private TempRegulation(Kind kind, ThermalBCs thermalBCs, UnitDouble htCoef, boolean logarithmic) {
		d_kind = kind;
		d_thermalBCs = thermalBCs;
		d_htCoef = htCoef;
		d_logarithmic = logarithmic;
	}
	
	/**
		Temperature calculated by FDS, emissivity 0.9, default heat transfer model.
	*/
	public static TempRegulation newDefault() {
		return newCalcTempTR(0.9, null, false);
	}
	
	public static TempRegulation newAdiabaticTR(UnitDouble htCoef, boolean logarithmic) {
		return new TempRegulation(Kind.ADIABATIC, new ThermalBCs(null, 1.0, null, null, null), htCoef, logarithmic);
	}
	
	/**
		@param temperature fixed front temperature, null for ambient
	*/
	public static TempRegulation newFixedTempTR(UnitDouble temperature, double emissivity, UnitDouble htCoef, boolean logarithmic) {
		return new TempRegulation(Kind.FIXED_TEMP, new ThermalBCs(temperature, emissivity, null, null, null), htCoef, logarithmic);
	}
	
	public static TempRegulation newCalcTempTR(double emissivity, UnitDouble htCoef, boolean logarithmic) {
		return new TempRegulation(Kind.CALC_TEMP, new ThermalBCs(null, emissivity, null, null, null), htCoef, logarithmic);
	}
	
	public static TempRegulation newNetHeatFluxTR(UnitDouble netHeatFlux, double emissivity, UnitDouble htCoef, boolean logarithmic) {
		return new TempRegulation(Kind.NET_HEAT_FLUX, new ThermalBCs(null, emissivity, null, netHeatFlux, null), htCoef, logarithmic);
	}
	
	/**
		Total heat flux: a front temperature and a convective heat flux, ramped by rampup.
	*/
	public static TempRegulation newFixedHeatFluxTR(UnitDouble temperature, UnitDouble heatFlux, TimeFunction rampup,
			double emissivity, UnitDouble htCoef, boolean logarithmic) {
		return new TempRegulation(Kind.GROSS_FLUX, new ThermalBCs(temperature, emissivity, heatFlux, null, rampup), htCoef, logarithmic);
	}
	
	public boolean isAdiabaticTR() {
		return d_kind == Kind.ADIABATIC;
	}
	
	public boolean isFixedTempTR() {
		return d_kind == Kind.FIXED_TEMP;
	}
	
	public boolean isCalcTempTR() {
		return d_kind == Kind.CALC_TEMP;
	}
	
	public boolean isNetHeatFluxTR() {
		return d_kind == Kind.NET_HEAT_FLUX;
	}
	
	public boolean isGrossFluxTR() {
		return d_kind == Kind.GROSS_FLUX;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TempRegulation)) {
			return false;
		} else {
			TempRegulation other = (TempRegulation)obj;
			return d_kind == other.d_kind
					&& d_logarithmic == other.d_logarithmic
					&& theUtil.equal(d_htCoef, other.d_htCoef)
					&& theUtil.equal(d_thermalBCs, other.d_thermalBCs);
		}
	}
	
	@Override
	public int hashCode() {
		return d_kind.hashCode();
	}
}
