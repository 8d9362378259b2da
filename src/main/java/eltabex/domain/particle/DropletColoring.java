package eltabex.domain.particle;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
	Particles are coloured by droplet properties (FDS QUANTITIES).
	Property codes: 0 temperature, 1 diameter, 2 velocity, 3 mass, 4 age.
*/
public class DropletColoring implements IColoring {
	static final long serialVersionUID = 1L;
	
	/**
		The property codes in order; not modifiable.
	*/
	public final Set<Integer> d_properties;
	
	public DropletColoring(Collection<Integer> properties) {
		d_properties = Collections.unmodifiableSet(new LinkedHashSet<Integer>(properties));
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof DropletColoring && d_properties.equals(((DropletColoring)obj).d_properties);
	}
	
	@Override
	public int hashCode() {
		return d_properties.hashCode();
	}
}
