package eltabex.domain;

import eltabex.Intl;

/**
 * The floors of a model.
 */
public class FloorManager extends Composite<Floor> {

    static final long serialVersionUID = 1L;

    public FloorManager() {
        super(Intl.intl("Floors"), Floor.class);
    }
}
