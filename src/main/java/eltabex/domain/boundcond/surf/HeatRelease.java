package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Heat release of a burning surface, given either as heat release rate or as mass loss rate
	per unit area, ramped over time, together with the extinction coefficient.
*/
public class HeatRelease implements Serializable {
	static final long serialVersionUID = 1L;
	
	/**
		The rate and its ramp: a {@link HRRType} or a {@link MLRType}.
	*/
	public final AType d_type;
	
	/**
		Suppression (extinction) coefficient (FDS E_COEFFICIENT).
	*/
	public final UnitDouble d_extingCoeff;
	
	public HeatRelease() {
		this(new HRRType(), new UnitDouble(0.0, SI.METER.pow(2).divide(SI.KILOGRAM).divide(SI.SECOND)));
	}
	
	public HeatRelease(AType type, UnitDouble extingCoeff) {
		d_type = type;
		d_extingCoeff = extingCoeff;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HeatRelease)) {
			return false;
		} else {
			HeatRelease other = (HeatRelease)obj;
			return theUtil.equal(d_type, other.d_type) && theUtil.equal(d_extingCoeff, other.d_extingCoeff);
		}
	}
	
	@Override
	public int hashCode() {
		return (d_type == null) ? 0 : d_type.hashCode();
	}
	
	/**
		A rate per unit area with its ramp over time.
	*/
	public abstract static class AType extends TimeBasedValue<UnitDouble> {
		static final long serialVersionUID = 1L;
		
		protected AType(UnitDouble val, TimeFunction func) {
			super(val, func);
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj != null && obj.getClass() == getClass() && super.equals(obj);
		}
		
		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}
	
	/**
		Heat release rate per unit area (FDS HRRPUA).
	*/
	public static class HRRType extends AType {
		static final long serialVersionUID = 1L;
		
		public HRRType() {
			this(new UnitDouble(0.0, SI.KILO(SI.WATT).divide(SI.METER.pow(2))), TimeFunction.newDefault());
		}
		
		public HRRType(UnitDouble val, TimeFunction func) {
			super(val, func);
		}
	}
	
	/**
		Mass loss rate per unit area (FDS MLRPUA).
	*/
	public static class MLRType extends AType {
		static final long serialVersionUID = 1L;
		
		public MLRType() {
			this(new UnitDouble(0.0, SI.KILOGRAM.divide(SI.METER.pow(2)).divide(SI.SECOND)), TimeFunction.newDefault());
		}
		
		public MLRType(UnitDouble val, TimeFunction func) {
			super(val, func);
		}
	}
}
