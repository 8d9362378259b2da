package eltabex.domain.boundcond.mat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	Pyrolysis of a solid material: its reactions and optionally the heat of combustion of its gases.
*/
public class SolidPyrolysis implements IPyrolysis {
	static final long serialVersionUID = 1L;
	
	/**
		Heat of combustion; null when not given.
	*/
	public final UnitDouble d_heatOfCombustion;
	
	private final List<SolidReaction> d_reactions;
	
	/**
		An inert solid: no reactions.
	*/
	public SolidPyrolysis() {
		this(null, new ArrayList<SolidReaction>(0));
	}
	
	public SolidPyrolysis(UnitDouble heatOfCombustion, List<SolidReaction> reactions) {
		d_heatOfCombustion = heatOfCombustion;
		d_reactions = new ArrayList<SolidReaction>(reactions);
	}
	
	/**
		The reactions in order; not modifiable.
	*/
	public List<SolidReaction> getReactions() {
		return Collections.unmodifiableList(d_reactions);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SolidPyrolysis)) {
			return false;
		} else {
			SolidPyrolysis other = (SolidPyrolysis)obj;
			return theUtil.equal(d_heatOfCombustion, other.d_heatOfCombustion) && d_reactions.equals(other.d_reactions);
		}
	}
	
	@Override
	public int hashCode() {
		return d_reactions.size();
	}
}
