package eltabex.io.fds;

/**
 * Something in an FDS input that was read with a loss, e.g. a parameter the
 * program does not map, and what was done about it.
 */
public class FDSParseWarning {

    /** Indices for {@link #getWarningInfo(int)}. */
    public static final int WARNING = 0, ACTION = 1, LINE = 2, RECORD = 3;

    private final FDSParseRecord d_rec;
    private final String d_warning;
    private final String d_action;

    /**
     * @param rec
     *            the record concerned, or null
     * @param warning
     *            what is wrong
     * @param action
     *            what was done about it
     */
    public FDSParseWarning(FDSParseRecord rec, String warning, String action) {
        d_rec = rec;
        d_warning = warning;
        d_action = action;
    }

    public FDSParseRecord getRecord() {
        return d_rec;
    }

    /**
     * @param ix
     *            {@link #WARNING}, {@link #ACTION}, {@link #LINE} (an Integer,
     *            null if unknown) or {@link #RECORD} (the record's text)
     */
    public Object getWarningInfo(int ix) {
        FDSRecordDebugInfo dbg = (d_rec != null) ? d_rec.getDebugInfo() : null;
        switch (ix) {
            case WARNING:
                return d_warning;
            case ACTION:
                return d_action;
            case LINE:
                return (dbg != null) ? Integer.valueOf(dbg.getLine()) : null;
            case RECORD:
                return (d_rec != null) ? d_rec.toString() : "";
            default:
                throw new IllegalArgumentException("No warning info " + ix);
        }
    }

    @Override
    public String toString() {
        Object line = getWarningInfo(LINE);
        return ((line != null) ? line + ": " : "") + d_warning + " " + d_action;
    }
}
