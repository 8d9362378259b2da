package eltabex.gui.comboboxes;

import java.util.function.Predicate;

import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;

/**
 * A choice among the model's particles.
 */
public class ParticleComboBox extends PyroComboBox<Particle> {
	private static final long serialVersionUID = 1L;

	public ParticleComboBox(ParticleList parts) {
		this(parts, null, null);
	}

	/**
	 * @param selected the particle chosen to begin with, or null
	 * @param filter the particles offered, null for all
	 */
	public ParticleComboBox(ParticleList parts, Particle selected, Predicate<Particle> filter) {
		super(parts, Particle.class);
		if (filter != null)
			setFilter(filter);
		setSelectedItem(selected);
	}
}
