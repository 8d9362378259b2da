package eltabex.domain.dependencies;

import java.util.Set;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Task;

/**
 * Operations on the dependencies recorded in a {@link DepSnapshot}.
 */
public class DepUtil {

    private DepUtil() {
    }

    /**
     * Returns the task that makes the references of <code>source</code> to <code>old</code>
     * point at <code>repl</code>.  If <code>repl</code> cannot stand in for <code>old</code>
     * there, the references are dropped instead; if the snapshot records no such reference,
     * the task does nothing.
     */
    public static Task getReplacementTask(DepSnapshot ds, IDirectDependent source, IPyroObject old, IPyroObject repl) {
        boolean referenced = false;
        for (Dependency dep : ds.getDependents(old)) {
            referenced |= dep.source == source;
        }
        if (!referenced) {
            return EmptyTask.INSTANCE;
        }
        IPyroObject valid = repl;
        if (repl != null) {
            Set<IPyroObject> repls = new LinkedIdentityHashSet<IPyroObject>();
            repls.add(repl);
            source.removeInvalidReplacements(old, repls);
            if (repls.isEmpty()) {
                valid = null;
            }
        }
        Task task = source.taskReplaceDep(old, valid);
        return (task == null) ? EmptyTask.INSTANCE : task;
    }
}
