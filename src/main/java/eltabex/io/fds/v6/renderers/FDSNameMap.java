package eltabex.io.fds.v6.renderers;

import java.util.HashMap;
import java.util.Map;

import eltabex.domain.INamed;
import eltabex.domain.NameGenerator;

import thunderheadeng.util.LinkedIdentityHashMap;

/**
 * The IDs of an FDS export: unique within each namelist group (DEVC and CTRL
 * share theirs, as inputs refer to both alike), and the ID each model object
 * was written under.
 */
public class FDSNameMap {

    private final Map<String, NameGenerator> d_spaces = new HashMap<String, NameGenerator>();
    private final Map<INamed, String> d_names = new LinkedIdentityHashMap<INamed, String>();

    /**
     * @return the ID of the object in the group, given on its first call: its
     *         name, or a variant of it if another record took the name
     */
    public String mapToName(String type, INamed obj) {
        String name = d_names.get(obj);
        if (name == null) {
            name = generateName(type, obj.getName());
            d_names.put(obj, name);
        }
        return name;
    }

    /**
     * @return the ID the object was written under; its name if it was not
     *         mapped; null for no object
     */
    public String getName(INamed obj) {
        if (obj == null)
            return null;
        String name = d_names.get(obj);
        return (name != null) ? name : obj.getName();
    }

    /**
     * Take a new ID in the group.
     *
     * @param baseName
     *            the wanted ID; a number is added if it is taken, and an empty
     *            one is made of the group name and a number
     */
    public String generateName(String type, String baseName) {
        String space = type.equals("CTRL") ? "DEVC" : type;
        NameGenerator gen = d_spaces.get(space);
        if (gen == null) {
            gen = new NameGenerator(type, 2, false);
            d_spaces.put(space, gen);
        }
        String name = gen.generateValidName(baseName);
        gen.registerName(name);
        return name;
    }
}
