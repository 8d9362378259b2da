package eltabex.domain.dependencies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.domain.IPyroObject;

/**
 * The references of one {@link IDirectDependent}, as it lists them in
 * {@link IDirectDependent#takeDepSnapshot(DepList)}.  Only references to model objects are
 * kept (not null, nor signal sources that are no model objects).
 */
public class DepList {

    private final IDirectDependent d_source;
    private final IPyroObject d_owner;
    private final List<Dependency> d_deps = new ArrayList<Dependency>();

    /**
     * @param source the object listing its references
     * @param owner the model object that holds the source
     */
    public DepList(IDirectDependent source, IPyroObject owner) {
        d_source = source;
        d_owner = owner;
    }

    public void add(DLink link, Object... targets) {
        for (Object target : targets) {
            if (target instanceof IPyroObject) {
                d_deps.add(new Dependency(d_source, d_owner, (IPyroObject) target, link));
            }
        }
    }

    public void add(DLink link, Collection<?> targets) {
        add(link, targets.toArray());
    }

    public List<Dependency> getDependencies() {
        return d_deps;
    }
}
