package eltabex.io.fds;

import eltabex.domain.IPyroObject;

/**
 * Accepts the model objects that take part in the FDS simulation: the object
 * and every group above it are enabled.
 */
public class FDSEnabledFilter extends EnabledFilter {

    @Override
    public boolean test(IPyroObject obj) {
        for (IPyroObject o = obj; o != null; o = o.getParent()) {
            if (!super.test(o))
                return false;
        }
        return true;
    }
}
