package eltabex.io.fds;

/**
 * What the parsers of one FDS import share: the result they fill, to which
 * warnings are reported.
 */
public abstract class FDSParsingInfo {

    private final FDSParseResult d_result;

    /**
     * @param result
     *            the result to fill; null for a new one
     */
    protected FDSParsingInfo(FDSParseResult result) {
        d_result = (result != null) ? result : new FDSParseResult();
    }

    public FDSParseResult getParseResult() {
        return d_result;
    }

    /**
     * Report a warning about a record.
     *
     * @param warning
     *            what is wrong
     * @param action
     *            what was done about it
     */
    public void addWarning(FDSParseRecord rec, String warning, String action) {
        d_result.warningReport.addWarning(new FDSParseWarning(rec, warning, action));
    }
}
