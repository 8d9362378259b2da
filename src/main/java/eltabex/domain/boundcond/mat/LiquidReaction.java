/*
 * Holds a liquid material's evaporation: a Rate giving its boiling temperature and the
 * ReacByproducts it yields. Both are compared by value in equals.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Evaporation of a liquid material: its boiling temperature and its byproducts.
*/
public class LiquidReaction implements Serializable {
	static final long serialVersionUID = 1L;
	
	public final Rate d_rate;
	public final ReacByproducts d_byproducts;
	
	/**
		FDS's default boiling temperature, 5000 C, and no byproducts.
	*/
	public LiquidReaction() {
		// The default byproducts list no residues and have a null heat.
		this(new Rate(new UnitDouble(5000.0, SI.CELSIUS)), new ReacByproducts());
	}
	
	public LiquidReaction(Rate rate, ReacByproducts byproducts) {
		d_rate = rate;
		d_byproducts = byproducts;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LiquidReaction)) {
			return false;
		} else {
			LiquidReaction other = (LiquidReaction)obj;
			// Both parts are compared with theUtil.equal, so two reactions with equal rates but
			// different byproducts are not equal.
			return theUtil.equal(d_rate, other.d_rate) && theUtil.equal(d_byproducts, other.d_byproducts);
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes the rate alone. Reactions differing only in byproducts share a hash, which equals
		// still tells apart; a null rate hashes to 0.
		return (d_rate == null) ? 0 : d_rate.hashCode();
	}
	
	/**
		The liquid evaporates at its boiling temperature (FDS BOILING_TEMPERATURE).
	*/
	public static class Rate implements Serializable {
		static final long serialVersionUID = 1L;
		
		public final UnitDouble d_boilingTemp;
		
		/**
		 * A null boiling temperature is kept as is; hashCode then gives 0.
		 */
		public Rate(UnitDouble boilingTemp) {
			d_boilingTemp = boilingTemp;
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof Rate && theUtil.equal(d_boilingTemp, ((Rate)obj).d_boilingTemp);
		}
		
		@Override
		public int hashCode() {
			return (d_boilingTemp == null) ? 0 : d_boilingTemp.hashCode();
		}
	}
}
