package eltabex.domain.boundcond.surf;

import eltabex.domain.ExSpec;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;

/**
	Injection of one species into the gas phase: its mass flux (a UnitDouble) or its mass fraction
	(a Double), ramped over time.
*/
public class SpeciesInjection extends TimeBasedValue<Object> {
	static final long serialVersionUID = 1L;
	
	public final ExSpec species;
	
	public SpeciesInjection(ExSpec species, Object val, TimeFunction func) {
		super(val, func);
		this.species = species;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof SpeciesInjection
				&& ((SpeciesInjection)obj).species == species
				&& super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
