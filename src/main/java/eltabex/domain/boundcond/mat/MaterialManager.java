/*
 * Holds the model's materials as a Composite of Material; the no-argument constructor names it
 * with the translated "Materials".
 */
package eltabex.domain.boundcond.mat;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
	The materials of the model.
*/
public class MaterialManager extends Composite<Material> {
	static final long serialVersionUID = 1L;
	
	public MaterialManager() {
		this(Intl.intl("Materials"));
	}
	
	public MaterialManager(String name) {
		super(name, Material.class);
	}
}
