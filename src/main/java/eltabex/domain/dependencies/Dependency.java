package eltabex.domain.dependencies;

import eltabex.domain.IPyroObject;

/**
 * One reference recorded in a {@link DepSnapshot}: <code>source</code> references
 * <code>target</code> with the strength <code>link</code>.
 */
public class Dependency {

    /** The object holding the reference. */
    public final IDirectDependent source;

    /** The model object that holds <code>source</code> (the source itself when it is one). */
    public final IPyroObject owner;

    /** The referenced object. */
    public final IPyroObject target;

    public final DLink link;

    public Dependency(IDirectDependent source, IPyroObject owner, IPyroObject target, DLink link) {
        this.source = source;
        this.owner = owner;
        this.target = target;
        this.link = link;
    }

    public String toString() {
        return owner + " -" + link + "-> " + target;
    }
}
