package eltabex.io.fds.v6.common;

/**
 * The particle quantities FDS can color particles by (PART QUANTITIES), by the
 * index the program stores for each.
 */
public final class ParticleQuantityMap {

    private static final String[] s_fdsNames = { "PARTICLE DIAMETER", "PARTICLE TEMPERATURE", "PARTICLE MASS",
            "PARTICLE AGE", "PARTICLE WEIGHTING FACTOR", "PARTICLE VELOCITY", "PARTICLE U", "PARTICLE V",
            "PARTICLE W" };

    private ParticleQuantityMap() {
    }

    /**
     * @return the program's index of the FDS quantity name, or null if unknown
     */
    public static Integer getPyroVal(String fdsName) {
        if (fdsName == null)
            return null;
        String name = fdsName.trim().toUpperCase();
        for (int i = 0; i < s_fdsNames.length; i++) {
            if (s_fdsNames[i].equals(name))
                return i;
        }
        return null;
    }

    /**
     * @return the FDS quantity name of the program's index, or null if none
     */
    public static String getFDSVal(int pyroVal) {
        return ((pyroVal >= 0) && (pyroVal < s_fdsNames.length)) ? s_fdsNames[pyroVal] : null;
    }
}
