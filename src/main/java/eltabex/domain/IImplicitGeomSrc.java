package eltabex.domain;

import java.util.Collection;

/**
 * A geometry source whose geometry follows from other objects (a duct from its nodes, a
 * node from its vent); moving it means moving those.
 */
public interface IImplicitGeomSrc {

    /**
     * Adds the objects whose geometry defines this one's to <code>out</code>, and returns it.
     */
    Collection<IPyroGeomSrc> getDefiningObjs(Collection<IPyroGeomSrc> out);
}
