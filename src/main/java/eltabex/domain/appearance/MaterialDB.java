/*
 * Holds a model's appearance materials as a Composite of Material, named with the translated
 * "Appearances".
 */
package eltabex.domain.appearance;

import eltabex.Intl;
import eltabex.domain.Composite;

/**
 * The appearances of a model.
 */
public class MaterialDB extends Composite<Material> {

    static final long serialVersionUID = 1L;

    public MaterialDB() {
        super(Intl.intl("Appearances"), Material.class);
    }
}
