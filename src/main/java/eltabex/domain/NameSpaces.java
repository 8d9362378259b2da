package eltabex.domain;

import java.util.HashMap;
import java.util.Map;

import eltabex.Intl;
import eltabex.PyroMod;

/**
 * The name spaces of a model: objects held in the same kind of list (all surfaces, all
 * reactions, ...; the most specific list that can hold them) must have different names;
 * groups share one name space; any other kind of object has a name space of its own class.
 */
public class NameSpaces {

    private final PyroMod d_model;
    private final Map<Class<?>, NameGenerator> d_spaces = new HashMap<Class<?>, NameGenerator>();

    public NameSpaces(PyroMod model) {
        d_model = model;
    }

    /**
     * The names of the objects of the same kind as <code>obj</code>.
     */
    public NameGenerator getNames(Object obj) {
        return getNames(obj.getClass());
    }

    /**
     * The names of the objects of class <code>c</code> and of the others of its kind.
     */
    public NameGenerator getNames(Class<?> c) {
        Class<?> key = spaceOf(c);
        NameGenerator names = d_spaces.get(key);
        if (names == null) {
            String prefix = key.getSimpleName();
            if (key.isInterface() && prefix.length() > 1 && prefix.charAt(0) == 'I' && Character.isUpperCase(prefix.charAt(1))) {
                prefix = prefix.substring(1);
            }
            names = new NameGenerator(Intl.intl(prefix), 2, false);
            for (Object o : Hierarchy.flatten(d_model.getMembers(), key)) {
                if (o instanceof INamed) {
                    names.registerName(((INamed) o).getName());
                }
            }
            d_spaces.put(key, names);
        }
        return names;
    }

    private Class<?> spaceOf(Class<?> c) {
        if (Composite.class.isAssignableFrom(c)) {
            return Composite.class;
        }
        Class<?> best = null;
        for (IPyroObject list : d_model.getMembers()) {
            if (list instanceof Composite) {
                Class<?> type = ((Composite<?>) list).getType();
                // a list of any kind of object keys nothing by name
                if (type != IPyroObject.class && type.isAssignableFrom(c) && (best == null || best.isAssignableFrom(type))) {
                    best = type;
                }
            }
        }
        return (best == null) ? c : best;
    }
}
