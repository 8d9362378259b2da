package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	One decomposition reaction of a solid material: its Arrhenius rate and its byproducts.
*/
public class SolidReaction implements Serializable {
	static final long serialVersionUID = 1L;
	
	public final Rate d_rate;
	public final ReacByproducts d_byproducts;
	
	public SolidReaction(Rate rate, ReacByproducts byproducts) {
		d_rate = rate;
		d_byproducts = byproducts;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SolidReaction)) {
			return false;
		} else {
			SolidReaction other = (SolidReaction)obj;
			return theUtil.equal(d_rate, other.d_rate) && theUtil.equal(d_byproducts, other.d_byproducts);
		}
	}
	
	@Override
	public int hashCode() {
		return (d_rate == null) ? 0 : d_rate.hashCode();
	}
	
	/**
		Reaction rate r = (rho_s,i / rho_s0)^n_s A exp(-E / R T_s) max(0, T_s - T_thr)^n_t.
	*/
	public static class Rate implements Serializable {
		static final long serialVersionUID = 1L;
		
		/** How A and E are given. */
		public final ISpec d_spec;
		
		/** Mass fraction exponent (FDS N_S). */
		public final double d_massFracExponent;
		
		/** Temperature exponent (FDS N_T). */
		public final double d_tempExponent;
		
		/** Threshold temperature (FDS THRESHOLD_TEMPERATURE). */
		public final UnitDouble d_thresholdTemp;
		
		public Rate(ISpec spec, double massFracExponent, double tempExponent, UnitDouble thresholdTemp) {
			d_spec = spec;
			d_massFracExponent = massFracExponent;
			d_tempExponent = tempExponent;
			d_thresholdTemp = thresholdTemp;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Rate)) {
				return false;
			} else {
				Rate other = (Rate)obj;
				return d_massFracExponent == other.d_massFracExponent
						&& d_tempExponent == other.d_tempExponent
						&& theUtil.equal(d_spec, other.d_spec)
						&& theUtil.equal(d_thresholdTemp, other.d_thresholdTemp);
			}
		}
		
		@Override
		public int hashCode() {
			return Double.hashCode(d_massFracExponent) ^ Double.hashCode(d_tempExponent);
		}
		
		/**
			The kinetic parameters of a rate.
		*/
		public interface ISpec extends Serializable {
		}
		
		/**
			Pre-exponential factor A and activation energy E given directly.
		*/
		public static class AESpec implements ISpec {
			static final long serialVersionUID = 1L;
			
			public final UnitDouble d_a;
			public final UnitDouble d_e;
			
			public AESpec(UnitDouble a, UnitDouble e) {
				d_a = a;
				d_e = e;
			}
			
			@Override
			public boolean equals(Object obj) {
				if (!(obj instanceof AESpec)) {
					return false;
				} else {
					AESpec other = (AESpec)obj;
					return theUtil.equal(d_a, other.d_a) && theUtil.equal(d_e, other.d_e);
				}
			}
			
			@Override
			public int hashCode() {
				return (d_a == null) ? 0 : d_a.hashCode();
			}
		}
		
		/**
			A and E derived by FDS from the temperature of the peak reaction rate, the width of the
			reaction and the heating rate (FDS REFERENCE_TEMPERATURE, PYROLYSIS_RANGE, HEATING_RATE).
		*/
		public static class RefTempSpec implements ISpec {
			static final long serialVersionUID = 1L;
			
			public final UnitDouble d_refTemp;
			public final UnitDouble d_pyrolysisRange;
			public final UnitDouble d_heatingRate;
			
			public RefTempSpec(UnitDouble refTemp, UnitDouble pyrolysisRange, UnitDouble heatingRate) {
				d_refTemp = refTemp;
				d_pyrolysisRange = pyrolysisRange;
				d_heatingRate = heatingRate;
			}
			
			@Override
			public boolean equals(Object obj) {
				if (!(obj instanceof RefTempSpec)) {
					return false;
				} else {
					RefTempSpec other = (RefTempSpec)obj;
					return theUtil.equal(d_refTemp, other.d_refTemp)
							&& theUtil.equal(d_pyrolysisRange, other.d_pyrolysisRange)
							&& theUtil.equal(d_heatingRate, other.d_heatingRate);
				}
			}
			
			@Override
			public int hashCode() {
				return (d_refTemp == null) ? 0 : d_refTemp.hashCode();
			}
		}
	}
}
