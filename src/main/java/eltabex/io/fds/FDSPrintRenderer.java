/*
 * Prints each record as one namelist line: the type head, its rendered parameters joined by
 * commas, the closing slash and any comment, with line breaks between parameters when the shared
 * options ask for multi-line output.
 */
package eltabex.io.fds;

import java.io.PrintWriter;
import java.util.List;

import eltabex.domain.IPyroObject;

/**
 * Writes records as FDS namelist text, either on one line
 * (<code>&amp;OBST XB=..., SURF_ID='INERT'/ comment</code>) or, when the
 * options ask for it, with one parameter per line.
 */
public class FDSPrintRenderer implements IFDSRecordRenderer {

    private final PrintWriter d_out;
    private final FDSRenderProps d_props;

    public FDSPrintRenderer(PrintWriter out, FDSRenderProps props) {
        d_out = out;
        d_props = props;
    }

    @Override
    public void render(FDSRenderRecord rec, IPyroObject src) {
        String head = "&" + rec.getType();
        List<String> params = rec.renderParams();
        StringBuilder sb = new StringBuilder(head);
        // Continuation lines are indented by the head's length plus one, so every parameter lines
        // up under the first; for &OBST that is six spaces.
        String indent = "\n" + " ".repeat(head.length() + 1);
        for (int i = 0; i < params.size(); i++) {
            if (i == 0)
                sb.append(' ');
            else if (d_props.isRenderMultiLine())
                sb.append(',').append(indent);
            else
                sb.append(", ");
            sb.append(params.get(i));
        }
        // A record with no parameters still gets its slash, printing just the head and '/'.
        sb.append('/');
        if (rec.getComment().length() > 0)
            sb.append(' ').append(rec.getComment());
        d_out.println(sb.toString());
    }

    @Override
    public void renderEmptyLine() {
        d_out.println();
    }

    @Override
    public FDSRenderProps props() {
        return d_props;
    }
}
