package eltabex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.util.theUtil;

/**
 * Miscellaneous operations of EltaBex.
 */
public class Util {

    private Util() {
    }

    /**
     * The objects of <code>c</code>, sorted by name.
     */
    public static <T> List<T> sort(Collection<? extends T> c) {
        return sort(c, new NamedSorter());
    }

    /**
     * The objects held in <code>c</code> and its sub-groups, sorted by name.
     */
    public static <T extends IPyroObject> List<T> sort(Composite<T> c) {
        return sort(c.flatten());
    }

    public static <T> List<T> sort(Collection<? extends T> c, Comparator<? super T> order) {
        List<T> res = new ArrayList<T>(c);
        Collections.sort(res, order);
        return res;
    }

    /**
     * Removes from <code>set</code> the objects that are not of class <code>c</code> (null
     * stays: it always stands for dropping a reference).
     */
    public static <T> void removeAllNotOfType(Set<T> set, Class<?> c) {
        for (Iterator<T> it = set.iterator(); it.hasNext(); ) {
            T obj = it.next();
            if (obj != null && !c.isInstance(obj)) {
                it.remove();
            }
        }
    }

    /**
     * Whether <code>c</code> holds any of <code>items</code>.
     */
    public static boolean containsAny(Collection<?> c, Object... items) {
        for (Object item : items) {
            if (c.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the maps have the same keys, told apart by identity, with equal values.
     */
    public static boolean identityMapsEqual(Map<?, ?> a, Map<?, ?> b) {
        if (a.size() != b.size()) {
            return false;
        }
        IdentityHashMap<Object, Object> ib = new IdentityHashMap<Object, Object>(b);
        for (Map.Entry<?, ?> e : a.entrySet()) {
            if (!ib.containsKey(e.getKey()) || !Objects.equals(e.getValue(), ib.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The name of <code>obj</code>, or null if it has none.
     */
    public static String getName(IPyroObject obj) {
        return (obj instanceof INamed) ? ((INamed) obj).getName() : null;
    }

    /**
     * Whether objects like <code>obj</code> are known in <code>model</code> by their name: named
     * objects of the kinds the model keeps in lists.
     */
    public static boolean isKeyedByName(PyroMod model, Object obj) {
        if (!(obj instanceof INamed)) {
            return false;
        }
        for (IPyroObject member : model.getMembers()) {
            if (member instanceof Composite && ((Composite<?>) member).getType() != IPyroObject.class
                    && ((Composite<?>) member).getType().isInstance(obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The coordinate axis (0, 1, 2 for x, y, z) closest to the direction <code>v</code>.
     */
    public static int getClosestAxis(Tuple3d v) {
        return Util3D.getClosestAxis(v);
    }

    /**
     * The transform that moves by (x, y, z).
     */
    public static Matrix4d translateMat(double x, double y, double z) {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setTranslation(new Vector3d(x, y, z));
        return m;
    }

    /**
     * Sets a final field of <code>obj</code>, for objects that upgrade their state as they are
     * read from a file.
     */
    public static void assignFinalField(Object obj, String fieldName, Object val)
            throws NoSuchFieldException, IllegalAccessException {
        theUtil.assignFinalField(obj, fieldName, val);
    }
}
