package eltabex.domain;

import java.io.Serializable;
import java.util.Collection;

import eltabex.PyroMod;

/**
 * An object of the EltaBex model.  Model objects form a tree: each has at most one parent
 * (a {@link Composite}, or the {@link PyroMod} at the top) and may have members below it.
 */
public interface IPyroObject extends Serializable, Cloneable {

    /**
     * The object above this one in the model tree, or null if it is not in a tree.
     */
    IPyroObject getParent();

    /**
     * Sets the parent; called by the container that takes this object in or lets it go.
     */
    void setParent(IPyroObject parent);

    /**
     * The model this object belongs to, or null if it is not (yet) part of one.
     */
    PyroMod getDomain();

    /**
     * The objects directly below this one in the model tree (empty for a leaf).
     */
    Collection<? extends IPyroObject> getMembers();

    /**
     * Reports a change of this object to its model's observers.
     * @param events ids of the aspects that changed; none for a general change
     * @return true if the change was reported (the object is part of a model)
     */
    boolean changedEvt(Object... events);

    /**
     * Whether the object takes part in the simulation.
     */
    boolean isEnabled();

    Object clone();
}
