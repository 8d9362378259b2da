package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Predicate;

import eltabex.PyroMod;

import thunderheadeng.util.PropertyUtil;

/**
 * A named group of model objects of one type, and of sub-groups holding that type.  The
 * lists of the model (surfaces, reactions, ...) are composites.  Adding and removing
 * members keeps the model's names and observers up to date.
 *
 * @param <T> the type of the objects held
 */
public class Composite<T extends IPyroObject> extends NamedPyroObject {

    static final long serialVersionUID = 1L;

    /** Value of a property that the objects asked do not all have. */
    public static final Object NOT_SUPPORTED = PropertyUtil.NOT_SUPPORTED;

    /** Value of a property whose values differ among the objects asked. */
    public static final Object NON_UNIFORM = PropertyUtil.NON_UNIFORM;

    /**
     * A property that can be read and set on a selection of objects.
     * @see Composite#getProperty(IObjectProp, Collection)
     */
    public interface IObjectProp<O, V> extends PropertyUtil.IProp<O, V> {
    }

    public static abstract class AObjectProp<O, V> extends PropertyUtil.AProp<O, V> implements IObjectProp<O, V> {
        public AObjectProp(Class<O> type) {
            super(type);
        }
    }

    private Class<T> d_type;

    private ArrayList<IPyroObject> d_members = new ArrayList<IPyroObject>();

    public Composite(String name, Class<T> type) {
        super(name);
        d_type = type;
    }

    /**
     * Returns the value of <code>prop</code> shared by <code>objs</code>, or
     * {@link #NON_UNIFORM} or {@link #NOT_SUPPORTED}.
     */
    public static <O, V> Object getProperty(IObjectProp<O, V> prop, Collection<?> objs) {
        return PropertyUtil.getProperty(prop, objs);
    }

    /**
     * Sets <code>prop</code> on each of <code>objs</code> that has it; <code>val</code> must be
     * of the property's value type.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setProperty(IObjectProp prop, Object val, Collection<?> objs) {
        PropertyUtil.setProperty(prop, val, objs);
    }

    public Class<T> getType() {
        return d_type;
    }

    /**
     * Sets the member type of groups read from files that did not store it.
     */
    protected void legacySetType(Class<T> type) {
        d_type = type;
    }

    /**
     * Whether <code>obj</code> may be a member: an object of the member type, or a group of them.
     */
    public boolean accept(IPyroObject obj) {
        return d_type.isInstance(obj)
            || (obj instanceof Composite && d_type.isAssignableFrom(((Composite<?>) obj).getType()));
    }

    public List<IPyroObject> getMembers() {
        return Collections.unmodifiableList(d_members);
    }

    /**
     * The members that are of class <code>c</code> (sub-groups are not searched).
     */
    public <U> List<U> getMembers(Class<U> c) {
        List<U> res = new ArrayList<U>();
        for (IPyroObject obj : d_members) {
            if (c.isInstance(obj)) {
                res.add(c.cast(obj));
            }
        }
        return res;
    }

    public List<IPyroObject> getChildren() {
        return getMembers();
    }

    public boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    /**
     * Whether <code>obj</code> is a member of this group or of any group below it.
     */
    public boolean containsDeep(IPyroObject obj) {
        for (IPyroObject p = obj.getParent(); p != null; p = p.getParent()) {
            if (p == this) {
                return true;
            }
        }
        return false;
    }

    private int indexOf(Object obj) {
        for (int i = 0; i < d_members.size(); i++) {
            if (d_members.get(i) == obj) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds <code>obj</code> at the end of this group, taking it out of the group that held it.
     * @return false if it already was a member
     * @throws IllegalArgumentException if this group does not {@link #accept(IPyroObject)} it
     */
    public boolean add(IPyroObject obj) {
        if (!accept(obj)) {
            throw new IllegalArgumentException(obj.getClass().getName());
        }
        if (contains(obj)) {
            return false;
        }
        IPyroObject oldParent = obj.getParent();
        if (oldParent instanceof Composite) {
            ((Composite<?>) oldParent).remove(obj);
        }
        d_members.add(obj);
        obj.setParent(this);
        PyroMod domain = getDomain();
        if (domain != null) {
            domain.pauseUpdates();
            for (IPyroObject o : Hierarchy.flatten(Collections.singleton(obj), IPyroObject.class)) {
                if (o instanceof INamed) {
                    domain.getNames(o).registerName(((INamed) o).getName());
                }
                domain.getEvents().fireAdded(o);
            }
            changedEvt(PyroMod.EVT_CHILDREN_ADDED);
            domain.resumeUpdates();
        }
        return true;
    }

    /**
     * Adds <code>obj</code> unless the group already holds an object of the same name, as when
     * predefined objects are put into a list that may have them already.
     */
    public boolean addDefault(T obj) {
        if (obj instanceof INamed && get(((INamed) obj).getName()) != null) {
            return false;
        }
        return add(obj);
    }

    public void addAll(Collection<? extends IPyroObject> objs) {
        pauseUpdates();
        for (IPyroObject obj : new ArrayList<IPyroObject>(objs)) {
            add(obj);
        }
        resumeUpdates();
    }

    /**
     * Takes <code>obj</code> out of this group.
     * @return false if it was not a member
     */
    public boolean remove(IPyroObject obj) {
        int ix = indexOf(obj);
        if (ix < 0) {
            return false;
        }
        PyroMod domain = getDomain();
        if (domain != null) {
            domain.pauseUpdates();
            for (IPyroObject o : Hierarchy.flatten(Collections.singleton(obj), IPyroObject.class)) {
                if (o instanceof INamed) {
                    domain.getNames(o).unregisterName(((INamed) o).getName());
                }
                domain.getEvents().fireRemoved(o);
            }
        }
        d_members.remove(ix);
        obj.setParent(null);
        if (domain != null) {
            changedEvt(PyroMod.EVT_CHILDREN_REMOVED);
            domain.resumeUpdates();
        }
        return true;
    }

    public void removeAll(Collection<? extends IPyroObject> objs) {
        pauseUpdates();
        for (IPyroObject obj : new ArrayList<IPyroObject>(objs)) {
            remove(obj);
        }
        resumeUpdates();
    }

    /**
     * Puts the members in the order of <code>newOrder</code>, which must hold each member once.
     */
    public void reorder(List<? extends IPyroObject> newOrder) {
        IdentityHashMap<IPyroObject, Boolean> members = new IdentityHashMap<IPyroObject, Boolean>();
        for (IPyroObject obj : d_members) {
            members.put(obj, Boolean.TRUE);
        }
        if (newOrder.size() != d_members.size()) {
            throw new IllegalArgumentException("new order does not hold the members once each");
        }
        for (IPyroObject obj : newOrder) {
            if (members.remove(obj) == null) {
                throw new IllegalArgumentException("new order does not hold the members once each");
            }
        }
        d_members = new ArrayList<IPyroObject>(newOrder);
        changedEvt(PyroMod.EVT_CHILDREN_CHANGED);
    }

    /**
     * Returns the object of the given name held in this group or below it, or null.
     */
    public T get(String name) {
        for (T obj : flatten()) {
            if (obj instanceof INamed && name.equals(((INamed) obj).getName())) {
                return obj;
            }
        }
        return null;
    }

    /**
     * The objects of the member type held in this group and the groups below it, in tree order.
     */
    public ArrayList<T> flatten() {
        return new ArrayList<T>(Hierarchy.flatten(d_members, d_type, Hierarchy.CompositeFilter.INSTANCE));
    }

    /**
     * The objects held in this group and below it that pass <code>filter</code>.
     */
    public ArrayList<T> flatten(Predicate<? super T> filter) {
        ArrayList<T> res = new ArrayList<T>();
        for (T obj : flatten()) {
            if (filter.test(obj)) {
                res.add(obj);
            }
        }
        return res;
    }

    /**
     * The objects of class <code>c</code> held in this group and below it.
     */
    public <U> ArrayList<U> flatten(Class<U> c) {
        return new ArrayList<U>(Hierarchy.flatten(d_members, c));
    }

    public <U> ArrayList<U> flatten(Class<U> c, Predicate<U> filter) {
        return new ArrayList<U>(Hierarchy.flatten(d_members, c, filter));
    }

    /**
     * Copies the group with copies of its members.
     */
    public Object clone() {
        Composite<T> copy = (Composite<T>) super.clone();
        copy.d_members = new ArrayList<IPyroObject>(d_members.size());
        for (IPyroObject obj : d_members) {
            IPyroObject member = (IPyroObject) obj.clone();
            member.setParent(copy);
            copy.d_members.add(member);
        }
        return copy;
    }
}
