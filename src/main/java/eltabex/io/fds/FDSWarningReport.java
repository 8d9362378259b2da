package eltabex.io.fds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The warnings gathered while reading an FDS input.
 */
public class FDSWarningReport {

    private final List<FDSParseWarning> d_warnings = new ArrayList<>();

    public void addWarning(FDSParseWarning warning) {
        d_warnings.add(warning);
    }

    /**
     * @return the warnings in the order they were found
     */
    public List<FDSParseWarning> getWarnings() {
        return Collections.unmodifiableList(d_warnings);
    }

    public boolean isEmpty() {
        return d_warnings.isEmpty();
    }
}
