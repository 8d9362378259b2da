package eltabex.domain;

import java.util.Collection;
import java.util.Collections;

import eltabex.PyroMod;
import eltabex.domain.dependencies.SkipDep;

/**
 * Base of the model objects: keeps the link to the parent, finds the model the object
 * belongs to and reports changes to it.
 */
public abstract class APyroObject implements IPyroObject {

    static final long serialVersionUID = 1L;

    /** The container above this object; a back pointer, not a reference to depend on. */
    @SkipDep
    private IPyroObject d_parent;

    public IPyroObject getParent() {
        return d_parent;
    }

    public void setParent(IPyroObject parent) {
        d_parent = parent;
    }

    public PyroMod getDomain() {
        IPyroObject top = this;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return (top instanceof PyroMod) ? (PyroMod) top : null;
    }

    public Collection<? extends IPyroObject> getMembers() {
        return Collections.emptyList();
    }

    public boolean changedEvt(Object... events) {
        PyroMod domain = getDomain();
        if (domain == null) {
            return false;
        }
        domain.getEvents().fireChanged(this, events);
        return true;
    }

    /**
     * An object takes part in the simulation as long as the objects above it do.
     */
    public boolean isEnabled() {
        return d_parent == null || d_parent.isEnabled();
    }

    /**
     * Holds back the change reports of this object's model until {@link #resumeUpdates()}.
     */
    public void pauseUpdates() {
        PyroMod domain = getDomain();
        if (domain != null) {
            domain.pauseUpdates();
        }
    }

    public void resumeUpdates() {
        PyroMod domain = getDomain();
        if (domain != null) {
            domain.resumeUpdates();
        }
    }

    /**
     * Two model objects are alike when they are of the same class; subclasses add the
     * comparison of their own data.
     */
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    /**
     * Returns a copy that is not part of any model tree.
     */
    public Object clone() {
        try {
            APyroObject copy = (APyroObject) super.clone();
            copy.d_parent = null;
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
