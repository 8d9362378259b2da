package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	How a layered surface burns: as its materials' reactions say, or by a manually given heat release.
*/
public final class Fuel {
	
	private Fuel() {
	}
	
	/**
		The reaction of a layered surface.
	*/
	public interface IReaction extends Serializable {
	}
	
	/**
		Burning is governed by the pyrolysis of the surface's materials.
	*/
	public static class MaterialReac implements IReaction {
		static final long serialVersionUID = 1L;
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof MaterialReac;
		}
		
		@Override
		public int hashCode() {
			return 1;
		}
	}
	
	/**
		Burning is given by a heat release, an ignition rule and optionally a heat of vaporization.
	*/
	public static class ManualReac implements IReaction {
		static final long serialVersionUID = 1L;
		
		public final HeatRelease d_heatRelease;
		
		/**
			Heat of vaporization; null when not given.
		*/
		public final UnitDouble d_heatOfVap;
		
		public final IIgnition d_ignition;
		
		public ManualReac() {
			this(new HeatRelease(), new UnitDouble(0.0, SI.KILO(SI.JOULE).divide(SI.KILOGRAM)), new ImmediateIgnite());
		}
		
		public ManualReac(HeatRelease heatRelease, UnitDouble heatOfVap, IIgnition ignition) {
			d_heatRelease = heatRelease;
			d_heatOfVap = heatOfVap;
			d_ignition = ignition;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ManualReac)) {
				return false;
			} else {
				ManualReac other = (ManualReac)obj;
				return theUtil.equal(d_heatRelease, other.d_heatRelease)
						&& theUtil.equal(d_heatOfVap, other.d_heatOfVap)
						&& theUtil.equal(d_ignition, other.d_ignition);
			}
		}
		
		@Override
		public int hashCode() {
			return (d_heatRelease == null) ? 2 : d_heatRelease.hashCode();
		}
		
		/**
			When the surface starts to burn.
		*/
		public interface IIgnition extends Serializable {
		}
		
		/**
			The surface burns from the start.
		*/
		public static class ImmediateIgnite implements IIgnition {
			static final long serialVersionUID = 1L;
			
			@Override
			public boolean equals(Object obj) {
				return obj instanceof ImmediateIgnite;
			}
			
			@Override
			public int hashCode() {
				return 3;
			}
		}
		
		/**
			The surface burns once its temperature reaches d_temperature (FDS IGNITION_TEMPERATURE).
		*/
		public static class TemperatureIgnite implements IIgnition {
			static final long serialVersionUID = 1L;
			
			public final UnitDouble d_temperature;
			
			/**
				FDS's default ignition temperature, 5000 C.
			*/
			public TemperatureIgnite() {
				this(new UnitDouble(5000.0, SI.CELSIUS));
			}
			
			public TemperatureIgnite(UnitDouble temperature) {
				d_temperature = temperature;
			}
			
			@Override
			public boolean equals(Object obj) {
				return obj instanceof TemperatureIgnite && theUtil.equal(d_temperature, ((TemperatureIgnite)obj).d_temperature);
			}
			
			@Override
			public int hashCode() {
				return (d_temperature == null) ? 4 : d_temperature.hashCode();
			}
		}
	}
}
