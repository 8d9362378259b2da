package eltabex.domain.boundcond.surf;

import java.io.ObjectStreamException;
import java.io.Serializable;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	What lies behind the last layer of a layered surface (FDS BACKING).
*/
public abstract class Backing implements Serializable {
	static final long serialVersionUID = 1L;
	
	public static final Exposed EXPOSED = new Exposed();
	public static final Insulated INSULATED = new Insulated();
	
	/**
		The back side is an air gap (FDS 'VOID') at a given temperature; a null temperature means ambient.
	*/
	public static class AirGap extends Backing {
		static final long serialVersionUID = 1L;
		
		public final UnitDouble d_airTemp;
		
		public AirGap(UnitDouble airTemp) {
			d_airTemp = airTemp;
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof AirGap && theUtil.equal(d_airTemp, ((AirGap)obj).d_airTemp);
		}
		
		@Override
		public int hashCode() {
			return (d_airTemp == null) ? 1 : d_airTemp.hashCode();
		}
	}
	
	/**
		The back side exchanges heat with the gas behind the obstruction.
	*/
	public static class Exposed extends Backing {
		static final long serialVersionUID = 1L;
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof Exposed;
		}
		
		@Override
		public int hashCode() {
			return 2;
		}
		
		@SuppressWarnings("unused")
		private Object readResolve() throws ObjectStreamException {
			return EXPOSED;
		}
	}
	
	/**
		No heat passes through the back side.
	*/
	public static class Insulated extends Backing {
		static final long serialVersionUID = 1L;
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof Insulated;
		}
		
		@Override
		public int hashCode() {
			return 3;
		}
		
		@SuppressWarnings("unused")
		private Object readResolve() throws ObjectStreamException {
			return INSULATED;
		}
	}
}
