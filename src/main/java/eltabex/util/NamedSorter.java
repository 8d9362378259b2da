package eltabex.util;

import java.util.Comparator;

import eltabex.domain.INamed;

/**
 * Orders named objects by name, ignoring case (then by exact name); other objects by their
 * text.
 */
public class NamedSorter implements Comparator<Object> {

    private static String nameOf(Object obj) {
        if (obj instanceof INamed) {
            String name = ((INamed) obj).getName();
            return (name == null) ? "" : name;
        }
        return String.valueOf(obj);
    }

    public int compare(Object a, Object b) {
        String na = nameOf(a);
        String nb = nameOf(b);
        int res = na.compareToIgnoreCase(nb);
        return (res != 0) ? res : na.compareTo(nb);
    }
}
