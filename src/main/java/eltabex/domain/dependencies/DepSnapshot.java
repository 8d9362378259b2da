package eltabex.domain.dependencies;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * The references among a set of model objects at one moment.  Taking a snapshot of an
 * object walks it, the objects below it, and everything it references, in turn: each
 * {@link IDirectDependent} met on the way, whether a model object or a part held in one
 * (such as an input pin or a species injection list), lists its references.  The parts of
 * an object are found through its fields, leaving out static, transient and
 * {@link SkipDep} fields; a model object held in a field is walked on its own if it stands
 * in a model tree, and as a part of the holder otherwise.
 */
public class DepSnapshot {

    private static final Map<Class<?>, List<Field>> s_fields = new HashMap<Class<?>, List<Field>>();

    /** Every model object walked: those snapshotted and all they depend on. */
    private final Set<IPyroObject> d_walked = new LinkedIdentityHashSet<IPyroObject>();

    /** The references to each object, by referenced object. */
    private final Map<IPyroObject, ArrayList<Dependency>> d_dependents = new LinkedIdentityHashMap<IPyroObject, ArrayList<Dependency>>();

    /**
     * Adds the references of <code>obj</code>, of the objects below it and of every object
     * they reference.
     */
    public void takeSnapshot(IPyroObject obj) {
        Deque<IPyroObject> todo = new ArrayDeque<IPyroObject>();
        todo.add(obj);
        while (!todo.isEmpty()) {
            IPyroObject next = todo.poll();
            if (d_walked.add(next)) {
                Set<Object> parts = new IdentityHashSet<Object>();
                parts.add(next);
                walk(next, next, parts, todo);
                todo.addAll(next.getMembers());
            }
        }
    }

    private void walk(Object part, IPyroObject owner, Set<Object> parts, Deque<IPyroObject> todo) {
        if (part instanceof IDirectDependent) {
            DepList deps = new DepList((IDirectDependent) part, owner);
            ((IDirectDependent) part).takeDepSnapshot(deps);
            for (Dependency dep : deps.getDependencies()) {
                ArrayList<Dependency> list = d_dependents.get(dep.target);
                if (list == null) {
                    list = new ArrayList<Dependency>();
                    d_dependents.put(dep.target, list);
                }
                list.add(dep);
                todo.add(dep.target);
            }
        }
        for (Field f : fieldsOf(part.getClass())) {
            try {
                scan(f.get(part), owner, parts, todo);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Looks into a field value: model objects are walked on their own, collections and arrays
     * are looked through, and EltaBex parts are walked as parts of <code>owner</code>.
     */
    private void scan(Object val, IPyroObject owner, Set<Object> parts, Deque<IPyroObject> todo) {
        if (val == null) {
            return;
        }
        if (val instanceof IPyroObject && isInTree((IPyroObject) val)) {
            todo.add((IPyroObject) val);
        } else if (val instanceof Collection) {
            for (Object o : (Collection<?>) val) {
                scan(o, owner, parts, todo);
            }
        } else if (val instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) val).entrySet()) {
                scan(e.getKey(), owner, parts, todo);
                scan(e.getValue(), owner, parts, todo);
            }
        } else if (val instanceof Object[]) {
            for (Object o : (Object[]) val) {
                scan(o, owner, parts, todo);
            }
        } else if (val.getClass().getName().startsWith("eltabex.") && parts.add(val)) {
            walk(val, owner, parts, todo);
        }
    }

    /**
     * Whether <code>obj</code> stands in a model tree; a model object held in a field of
     * another and in no tree (such as a surface's description) is a part of its holder.
     */
    private static boolean isInTree(IPyroObject obj) {
        return obj.getParent() != null || obj.getDomain() == obj;
    }

    private static synchronized List<Field> fieldsOf(Class<?> cls) {
        List<Field> fields = s_fields.get(cls);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = cls; c != null && c.getName().startsWith("eltabex."); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(SkipDep.class)
                            || f.getType().isPrimitive() || f.getType() == String.class) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            s_fields.put(cls, fields);
        }
        return fields;
    }

    /**
     * The references to <code>obj</code> recorded in this snapshot.
     */
    public ArrayList<Dependency> getDependents(IPyroObject obj) {
        ArrayList<Dependency> list = d_dependents.get(obj);
        return (list == null) ? new ArrayList<Dependency>(0) : new ArrayList<Dependency>(list);
    }

    /**
     * All objects walked: the objects snapshotted, those below them, and every object they
     * depend on, directly or not.
     */
    public Set<IPyroObject> getAllDependedOn() {
        return Collections.unmodifiableSet(d_walked);
    }

    /**
     * Adds to <code>dest</code> the model objects that reference <code>obj</code>, directly or
     * through other objects, and pass <code>filter</code>.
     */
    public void findAllDependents(Predicate<Object> filter, IPyroObject obj, Set<Object> dest) {
        Set<IPyroObject> seen = new IdentityHashSet<IPyroObject>();
        Deque<IPyroObject> todo = new ArrayDeque<IPyroObject>();
        seen.add(obj);
        todo.add(obj);
        while (!todo.isEmpty()) {
            for (Dependency dep : getDependents(todo.poll())) {
                if (seen.add(dep.owner)) {
                    todo.add(dep.owner);
                    if (filter.test(dep.owner)) {
                        dest.add(dep.owner);
                    }
                }
            }
        }
    }

    /**
     * The objects of class <code>c</code> that reference <code>obj</code>, directly or not.
     */
    public <T> Set<T> findAllDependents(final Class<T> c, IPyroObject obj) {
        Set<Object> found = new LinkedIdentityHashSet<Object>();
        findAllDependents(new Predicate<Object>() {
            public boolean test(Object o) {
                return c.isInstance(o);
            }
        }, obj, found);
        Set<T> res = new LinkedIdentityHashSet<T>();
        for (Object o : found) {
            res.add(c.cast(o));
        }
        return res;
    }
}
