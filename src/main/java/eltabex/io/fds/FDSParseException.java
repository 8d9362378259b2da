package eltabex.io.fds;

import static eltabex.Intl.intl;

/**
 * An FDS input could not be read; names the import and the line of the error.
 */
public class FDSParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String d_transId;
    private final int d_line;

    /**
     * @param transId
     *            identifies the import (usually the file read)
     * @param line
     *            the line of the error, from 1; 0 if unknown
     * @param stack
     *            the stack of the error's cause, or null
     */
    public FDSParseException(String transId, int line, String message, StackTraceElement[] stack) {
        super(message);
        d_transId = transId;
        d_line = line;
        if (stack != null)
            setStackTrace(stack);
    }

    public String getTransId() {
        return d_transId;
    }

    public int getLine() {
        return d_line;
    }

    /**
     * @return the message with the import and the line it refers to
     */
    @Override
    public String getLocalizedMessage() {
        if (d_line <= 0)
            return getMessage();
        return String.format(intl("%1$s (%2$s, line %3$d)"), getMessage(), d_transId, d_line);
    }
}
