package eltabex.util;

import java.lang.reflect.Array;

/**
 * Light-weight storage of arrays that mostly hold one item: an empty array is stored as null,
 * a one-item array as the item itself, longer arrays as a copy.
 */
public class LWArray {

    private LWArray() {
    }

    /**
     * Returns the stored form of <code>items</code>.
     */
    public static <T> Object newArray(T[] items) {
        if (items == null || items.length == 0) {
            return null;
        }
        return (items.length == 1) ? items[0] : items.clone();
    }

    /**
     * Returns the items kept in the stored form <code>lw</code>, as an array of class
     * <code>c</code>.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Object lw, Class<T> c) {
        if (lw == null) {
            return (T[]) Array.newInstance(c, 0);
        }
        if (lw instanceof Object[]) {
            Object[] items = (Object[]) lw;
            T[] res = (T[]) Array.newInstance(c, items.length);
            System.arraycopy(items, 0, res, 0, items.length);
            return res;
        }
        T[] res = (T[]) Array.newInstance(c, 1);
        res[0] = c.cast(lw);
        return res;
    }
}
