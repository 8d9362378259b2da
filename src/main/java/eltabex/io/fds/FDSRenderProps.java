package eltabex.io.fds;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Options of an FDS export. The options that change while records are written
 * are saved with {@link #pushProps()} and restored with {@link #popProps()}.
 */
public class FDSRenderProps {

    private boolean d_multiLine = false;
    private boolean d_expandHoles = true;
    private final Deque<boolean[]> d_saved = new ArrayDeque<>();

    /**
     * Save the current options.
     */
    public void pushProps() {
        d_saved.push(new boolean[] { d_multiLine, d_expandHoles });
    }

    /**
     * Restore the options saved by the matching {@link #pushProps()}.
     */
    public void popProps() {
        boolean[] saved = d_saved.pop();
        d_multiLine = saved[0];
        d_expandHoles = saved[1];
    }

    /**
     * @param multiLine
     *            true to write each parameter of a record on its own line
     */
    public void setRenderMultiLine(boolean multiLine) {
        d_multiLine = multiLine;
    }

    public boolean isRenderMultiLine() {
        return d_multiLine;
    }

    /**
     * @return whether holes whose faces lie within half a cell of a mesh
     *         boundary are grown past it, so that FDS cuts them through
     */
    public boolean expandBoundaryHoles() {
        return d_expandHoles;
    }

    public void setExpandBoundaryHoles(boolean expand) {
        d_expandHoles = expand;
    }
}
