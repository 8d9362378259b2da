package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.domain.TimeFunction;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Air flow through a surface: the normal flow rate (with tangential velocity, ramp and species)
	and the velocity profile across the surface.
*/
public class AirFlow implements Serializable {
	static final long serialVersionUID = 1L;
	
	public final Rate d_rate;
	public final IProfile d_profile;
	
	/**
		Zero normal velocity with a top hat profile.
	*/
	public AirFlow() {
		this(new NormalVel(), new TopHatProf());
	}
	
	public AirFlow(Rate rate, IProfile profile) {
		d_rate = rate;
		d_profile = profile;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AirFlow)) {
			return false;
		} else {
			AirFlow other = (AirFlow)obj;
			return theUtil.equal(d_rate, other.d_rate) && theUtil.equal(d_profile, other.d_profile);
		}
	}
	
	@Override
	public int hashCode() {
		return (d_rate == null) ? 0 : d_rate.hashCode();
	}
	
	private static UnitDouble zeroVelocity() {
		return new UnitDouble(0.0, SI.METER.divide(SI.SECOND));
	}
	
	//----------------------------------------------------------------------------
	//	Profiles
	//----------------------------------------------------------------------------
	
	/**
		Velocity profile across the surface (FDS PROFILE).
	*/
	public interface IProfile extends Serializable {
	}
	
	/**
		Uniform velocity over the surface (FDS default).
	*/
	public static class TopHatProf implements IProfile {
		static final long serialVersionUID = 1L;
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof TopHatProf;
		}
		
		@Override
		public int hashCode() {
			return 1;
		}
	}
	
	/**
		Parabolic velocity profile.
	*/
	public static class ParabolicProf implements IProfile {
		static final long serialVersionUID = 1L;
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof ParabolicProf;
		}
		
		@Override
		public int hashCode() {
			return 2;
		}
	}
	
	/**
		Atmospheric power law profile, u = u0 (z / z0)^exponent.
	*/
	public static class AtmosphericProf implements IProfile {
		static final long serialVersionUID = 1L;
		
		/** Power law exponent (FDS PLE). */
		public final double d_exponent;
		
		/** Reference height (FDS Z0). */
		public final UnitDouble d_origin;
		
		/**
			FDS's defaults: exponent 0.3 and reference height 10 m.
		*/
		public AtmosphericProf() {
			this(0.3, new UnitDouble(10.0, SI.METER));
		}
		
		public AtmosphericProf(double exponent, UnitDouble origin) {
			d_exponent = exponent;
			d_origin = origin;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof AtmosphericProf)) {
				return false;
			} else {
				AtmosphericProf other = (AtmosphericProf)obj;
				return d_exponent == other.d_exponent && theUtil.equal(d_origin, other.d_origin);
			}
		}
		
		@Override
		public int hashCode() {
			return Double.hashCode(d_exponent);
		}
	}
	
	//----------------------------------------------------------------------------
	//	Rates
	//----------------------------------------------------------------------------
	
	/**
		How much flows through the surface, with the tangential velocity, the ramp of the rate
		and the species carried by the flow.
	*/
	public abstract static class Rate implements Serializable {
		static final long serialVersionUID = 1L;
		
		/** Tangential velocity components (FDS VEL_T). */
		public final UnitDouble tanVelU, tanVelV;
		
		/** Ramp of the rate. */
		public final TimeFunction func;
		
		/** Injected species; null when none. */
		public final SpecInjList specInj;
		
		protected Rate(UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj) {
			this.tanVelU = tanVelU;
			this.tanVelV = tanVelV;
			this.func = func;
			this.specInj = specInj;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == null || obj.getClass() != getClass()) {
				return false;
			} else {
				Rate other = (Rate)obj;
				return theUtil.equal(tanVelU, other.tanVelU)
						&& theUtil.equal(tanVelV, other.tanVelV)
						&& theUtil.equal(func, other.func)
						&& theUtil.equal(specInj, other.specInj);
			}
		}
		
		@Override
		public int hashCode() {
			return getClass().hashCode();
		}
	}
	
	/**
		A rate given by one value.
	*/
	public abstract static class ValRate extends Rate {
		static final long serialVersionUID = 1L;
		
		public final UnitDouble val;
		
		protected ValRate(UnitDouble val, UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj) {
			super(tanVelU, tanVelV, func, specInj);
			this.val = val;
		}
		
		@Override
		public boolean equals(Object obj) {
			return super.equals(obj) && theUtil.equal(val, ((ValRate)obj).val);
		}
		
		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}
	
	/**
		Normal velocity (FDS VEL).
	*/
	public static class NormalVel extends ValRate {
		static final long serialVersionUID = 1L;
		
		public NormalVel() {
			this(zeroVelocity(), zeroVelocity(), zeroVelocity(), TimeFunction.newDefault(), null);
		}
		
		public NormalVel(UnitDouble val, UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj) {
			super(val, tanVelU, tanVelV, func, specInj);
		}
	}
	
	/**
		Volume flow (FDS VOLUME_FLOW).
	*/
	public static class VolumeFlux extends ValRate {
		static final long serialVersionUID = 1L;
		
		public VolumeFlux() {
			this(new UnitDouble(0.0, SI.METER.pow(3).divide(SI.SECOND)), zeroVelocity(), zeroVelocity(), TimeFunction.newDefault(), null);
		}
		
		public VolumeFlux(UnitDouble val, UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj) {
			super(val, tanVelU, tanVelV, func, specInj);
		}
	}
	
	/**
		Total mass flux (FDS MASS_FLUX_TOTAL).
	*/
	public static class TotalMassFlux extends ValRate {
		static final long serialVersionUID = 1L;
		
		public TotalMassFlux() {
			this(new UnitDouble(0.0, SI.KILOGRAM.divide(SI.METER.pow(2)).divide(SI.SECOND)), zeroVelocity(), zeroVelocity(), TimeFunction.newDefault(), null);
		}
		
		public TotalMassFlux(UnitDouble val, UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj) {
			super(val, tanVelU, tanVelV, func, specInj);
		}
	}
	
	/**
		The flow is the sum of the mass fluxes of the injected species.
	*/
	public static class ExSpecMassFlux extends Rate {
		static final long serialVersionUID = 1L;
		
		public ExSpecMassFlux(UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj) {
			super(tanVelU, tanVelV, func, specInj);
		}
	}
}
