/*
 * Holds the model's particle types as a composite of Particle elements; the no-argument form names
 * it with the localized word "Particles".
 */
package eltabex.domain.particle;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
	The particle types of the model.
*/
public class ParticleList extends Composite<Particle> {
	static final long serialVersionUID = 1L;
	
	public ParticleList() {
		this(Intl.intl("Particles"));
	}
	
	public ParticleList(String name) {
		super(name, Particle.class);
	}
}
