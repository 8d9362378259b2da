package eltabex.io.fds;

/**
 * Where a parsed record came from: the import it belongs to, its text and its
 * line in the input.
 */
public class FDSRecordDebugInfo {

    private final String d_transId;
    private final String d_source;
    private final int d_line;

    /**
     * @param transId
     *            identifies the import (usually the file read)
     * @param source
     *            the record's text as read
     * @param line
     *            the record's first line, from 1
     */
    public FDSRecordDebugInfo(String transId, String source, int line) {
        d_transId = transId;
        d_source = source;
        d_line = line;
    }

    public String getTransId() {
        return d_transId;
    }

    public String getSource() {
        return d_source;
    }

    public int getLine() {
        return d_line;
    }
}
