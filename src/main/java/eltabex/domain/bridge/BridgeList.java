package eltabex.domain.bridge;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;

/**
 * The connections between parts of a model that are objects of their own: the leaks between
 * zones and the pressure losses between HVAC ducts.
 */
public class BridgeList extends Composite<IPyroObject> {

    static final long serialVersionUID = 1L;

    public BridgeList() {
        super(Intl.intl("Bridges"), IPyroObject.class);
    }
}
