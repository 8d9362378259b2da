package eltabex.domain.boundcond.mat;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Pyrolysis of a liquid fuel: its evaporation and optionally the heat of combustion of its vapour.
*/
public class LiquidPyrolysis implements IPyrolysis {
	static final long serialVersionUID = 1L;
	
	/**
		Heat of combustion; null when not given.
	*/
	public final UnitDouble d_heatOfCombust;
	
	public final LiquidReaction d_reaction;
	
	public LiquidPyrolysis() {
		this(null, new LiquidReaction());
	}
	
	public LiquidPyrolysis(UnitDouble heatOfCombust, LiquidReaction reaction) {
		d_heatOfCombust = heatOfCombust;
		d_reaction = reaction;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LiquidPyrolysis)) {
			return false;
		} else {
			LiquidPyrolysis other = (LiquidPyrolysis)obj;
			return theUtil.equal(d_heatOfCombust, other.d_heatOfCombust) && theUtil.equal(d_reaction, other.d_reaction);
		}
	}
	
	@Override
	public int hashCode() {
		return (d_reaction == null) ? 0 : d_reaction.hashCode();
	}
}
