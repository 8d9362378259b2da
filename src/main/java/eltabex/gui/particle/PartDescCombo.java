package eltabex.gui.particle;

import eltabex.Intl;
import eltabex.domain.particle.Particle;

import thunderheadeng.gui.guiComboBox;

/**
 * The choice of a particle's type, by description; the items are the constants of this class,
 * so that a selection may be compared with <code>==</code>.
 */
public class PartDescCombo extends guiComboBox<String> {
	private static final long serialVersionUID = 1L;

	public static final String MASSLESS_TRACER = Intl.intl("Massless Tracer");
	public static final String LIQUID = Intl.intl("Liquid Droplet");
	public static final String SOLID = Intl.intl("Solid Particle");

	public PartDescCombo() {
		super(new Object[] { MASSLESS_TRACER, LIQUID, SOLID });
	}

	/** Selects the description of <code>type</code>. */
	public void initDesc(Particle.Type type) {
		switch (type) {
		case TRACER:
			setSelectedItem(MASSLESS_TRACER);
			break;
		case LIQUID:
			setSelectedItem(LIQUID);
			break;
		default:
			setSelectedItem(SOLID);
		}
	}
}
