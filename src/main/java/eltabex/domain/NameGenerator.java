package eltabex.domain;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps the names in use in one name space and makes up new ones that are not.  New names
 * are the prefix followed by a number of at least the given digits ("Vent01"), or, for a
 * wanted name that is taken, that name followed by a number.
 */
public class NameGenerator implements Serializable {

    static final long serialVersionUID = 1L;

    private final String d_prefix;
    private final int d_digits;
    private final boolean d_ignoreCase;
    private final Set<String> d_names = new HashSet<String>();

    /**
     * @param prefix start of generated names
     * @param digits least number of digits of the number that follows the prefix
     * @param ignoreCase true if names that differ only in case count as the same
     */
    public NameGenerator(String prefix, int digits, boolean ignoreCase) {
        d_prefix = prefix;
        d_digits = digits;
        d_ignoreCase = ignoreCase;
    }

    private String key(String name) {
        return d_ignoreCase ? name.toLowerCase(Locale.ROOT) : name;
    }

    public boolean isRegistered(String name) {
        return name != null && d_names.contains(key(name));
    }

    public void registerName(String name) {
        if (name != null) {
            d_names.add(key(name));
        }
    }

    public void unregisterName(String name) {
        if (name != null) {
            d_names.remove(key(name));
        }
    }

    /**
     * Moves the registration of a renamed object from its old name to the new one.
     */
    public void updateRegisteredName(String oldName, String newName) {
        unregisterName(oldName);
        registerName(newName);
    }

    /**
     * Returns the first free name made of the prefix and a number.
     */
    public String generateName() {
        return firstFree(d_prefix);
    }

    /**
     * Returns <code>name</code> if it is free, else the first free name made of it and a number.
     */
    public String generateValidName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return generateName();
        }
        return isRegistered(name) ? firstFree(name) : name;
    }

    private String firstFree(String base) {
        String format = "%s%0" + Math.max(1, d_digits) + "d";
        for (int i = 1; ; i++) {
            String name = String.format(format, base, i);
            if (!isRegistered(name)) {
                return name;
            }
        }
    }
}
