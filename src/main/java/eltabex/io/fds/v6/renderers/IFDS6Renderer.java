package eltabex.io.fds.v6.renderers;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.io.fds.IFDSRecordRenderer;

/**
 * Writes the FDS 6 records of some types of model objects. An export runs each
 * renderer in turn: first {@link #markDependency} for the objects the export
 * depends on, then {@link #fillSingletonRecords} and last {@link #render}.
 */
public interface IFDS6Renderer {

    /**
     * Add the types of model objects this renderer takes.
     */
    void getPyroTypes(Set<Class<? extends IPyroObject>> types);

    /**
     * Note an object of this renderer's types that the exported objects
     * depend on.
     *
     * @param isSelected
     *            whether the object is exported in its own right
     * @return whether an object that is only a dependency is to be written too
     */
    boolean markDependency(DepSnapshot snapshot, IPyroObject obj, boolean isSelected);

    /**
     * Fill the records that occur once per file (HEAD, TIME, MISC, ...) from
     * the objects of this renderer's types.
     */
    void fillSingletonRecords(SingletonRecords singles, Collection<IPyroObject> objs);

    /**
     * @return the objects of this renderer's types in the order to write them
     */
    Collection<IPyroObject> sortPyroObjects(Collection<IPyroObject> objs);

    /**
     * Write the records of the objects of this renderer's types.
     *
     * @return whether any record was written
     */
    boolean render(IFDSRecordRenderer pw, Collection<? extends IPyroObject> objs);
}
