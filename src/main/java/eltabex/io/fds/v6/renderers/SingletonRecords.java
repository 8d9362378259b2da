package eltabex.io.fds.v6.renderers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v6.FDS6Const;

/**
 * The records that occur once at the top of an FDS file; renderers fill them
 * and the non-empty ones are written before all others, in this order.
 */
public class SingletonRecords {

    public final FDSRenderRecord headRec = FDS6Const.newRenderRecord("HEAD");
    public final FDSRenderRecord timeRec = FDS6Const.newRenderRecord("TIME");
    public final FDSRenderRecord dumpRec = FDS6Const.newRenderRecord("DUMP");
    public final FDSRenderRecord miscRec = FDS6Const.newRenderRecord("MISC");
    public final FDSRenderRecord radiRec = FDS6Const.newRenderRecord("RADI");

    public final List<FDSRenderRecord> allRecs = Collections.unmodifiableList(Arrays.asList(headRec, timeRec,
            dumpRec, miscRec, radiRec));
}
