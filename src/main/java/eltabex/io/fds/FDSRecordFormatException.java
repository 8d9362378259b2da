package eltabex.io.fds;

/**
 * A record is malformed or refers to something that does not exist; names the
 * record and its line.
 */
public class FDSRecordFormatException extends FDSParseException {

    private static final long serialVersionUID = 1L;

    private final transient FDSParseRecord d_rec;

    public FDSRecordFormatException(FDSParseRecord rec, String message) {
        super((rec.getDebugInfo() != null) ? rec.getDebugInfo().getTransId() : null,
                (rec.getDebugInfo() != null) ? rec.getDebugInfo().getLine() : 0,
                message, null);
        d_rec = rec;
    }

    public FDSParseRecord getRecord() {
        return d_rec;
    }
}
