package eltabex.domain.dependencies;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.Task;

/**
 * Something that references model objects and knows how to follow changes to them: it lists
 * its references, and gives the tasks that redirect a reference or bring it up to date.
 */
public interface IDirectDependent {

    /**
     * Adds the objects this one references to <code>deps</code>.
     */
    void takeDepSnapshot(DepList deps);

    /**
     * Removes from <code>replacements</code> the objects that could not stand in for
     * <code>old</code> in this object's references.
     */
    <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements);

    /**
     * Returns the task that makes the references to <code>old</code> point at
     * <code>replacement</code> (null to drop them).
     */
    Task taskReplaceDep(IPyroObject old, IPyroObject replacement);

    /**
     * Returns the task that brings this object up to date after <code>dep</code> changed.
     * @param events ids of the changes of <code>dep</code>
     */
    Task taskUpdateDep(IPyroObject dep, Collection<Object> events);
}
