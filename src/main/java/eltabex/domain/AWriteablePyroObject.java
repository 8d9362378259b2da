package eltabex.domain;

/**
 * A model object that is written to the FDS input file when something uses it, or always
 * when the user forces it to be written.  Read-only objects are definitions that FDS
 * already knows, so they are never forced into the file.
 */
public abstract class AWriteablePyroObject extends APyroObject {

    static final long serialVersionUID = 1L;

    private final boolean d_readOnly;

    private boolean d_forceWrite;

    protected AWriteablePyroObject(boolean readOnly) {
        d_readOnly = readOnly;
    }

    public boolean isForceWrite() {
        return d_forceWrite;
    }

    public void setForceWrite(boolean forceWrite) {
        boolean val = forceWrite && !d_readOnly;
        if (val != d_forceWrite) {
            d_forceWrite = val;
            changedEvt();
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && d_forceWrite == ((AWriteablePyroObject) obj).d_forceWrite;
    }
}
