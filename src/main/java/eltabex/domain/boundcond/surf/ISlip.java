package eltabex.domain.boundcond.surf;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Tangential velocity boundary condition of a surface.
*/
public interface ISlip extends Serializable {
	public FreeSlip FREE_SLIP = new FreeSlip();
	public NoSlip NO_SLIP = new NoSlip();
	/** FDS's default: the wall model of a smooth surface. */
	public RoughSlip DEFAULT = new RoughSlip(new UnitDouble(0.0, SI.METER));
	
	/**
		Free slip: the tangential velocity is not slowed by the wall. Deserializes to the shared FREE_SLIP.
	*/
	public static class FreeSlip implements ISlip {
		static final long serialVersionUID = 1L;
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof FreeSlip;
		}
		
		@Override
		public int hashCode() {
			return 1;
		}
		
		@SuppressWarnings("unused")
		private Object readResolve() throws ObjectStreamException {
			return FREE_SLIP;
		}
	}
	
	/**
		No slip: the tangential velocity is zero at the wall. Deserializes to the shared NO_SLIP.
	*/
	public static class NoSlip implements ISlip {
		static final long serialVersionUID = 1L;
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof NoSlip;
		}
		
		@Override
		public int hashCode() {
			return 2;
		}
		
		@SuppressWarnings("unused")
		private Object readResolve() throws ObjectStreamException {
			return NO_SLIP;
		}
	}
	
	/**
		Wall model with a given surface roughness.
	*/
	public static class RoughSlip implements ISlip {
		static final long serialVersionUID = 1L;
		
		public final UnitDouble roughness;
		
		public RoughSlip(UnitDouble roughness) {
			this.roughness = roughness;
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof RoughSlip && theUtil.equal(this.roughness, ((RoughSlip)obj).roughness);
		}
		
		@Override
		public int hashCode() {
			return (roughness == null) ? 3 : roughness.hashCode();
		}
	}
}
