package eltabex.io.fds;

import static eltabex.Intl.intl;

import eltabex.PyroMod;
import eltabex.io.fds.v6.parsers.FDS6Parser;
import eltabex.io.fds.v6.renderers.FDS6Renderer;

/**
 * Entry point to reading FDS input files.
 */
public final class FDS {

    private FDS() {
    }

    /**
     * @param version
     *            the FDS major version of the files to read
     * @throws IllegalArgumentException
     *             if the version is not supported
     */
    public static FDSParser newParser(int version) {
        if (version == 6)
            return new FDS6Parser();
        throw new IllegalArgumentException(String.format(intl("FDS version %d is not supported."), version));
    }

    /**
     * @return a writer of the model as FDS 6 input
     */
    public static FDSRenderer newRenderer(PyroMod model) {
        return new FDS6Renderer(model);
    }
}
