package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSPrintRenderer;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;

import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.image.Image;

/**
 * Shows the FDS input records that an object being edited will be written as.
 */
public class FDSRecordPreviewPanel extends guiPanel {
	private static final long serialVersionUID = 1L;

	private final FDSRenderer d_renderer;
	private final FDSRenderProps d_props;
	private final JTextArea d_text;
	private final JScrollPane d_scroll;

	public FDSRecordPreviewPanel(FDSRenderer renderer, FDSRenderProps props) {
		super(new BorderLayout(0, 6));
		d_renderer = renderer;
		d_props = props;
		d_text = new JTextArea(5, 60);
		d_text.setEditable(false);
		d_text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, d_text.getFont().getSize()));
		d_scroll = new JScrollPane(d_text);
		d_scroll.setPreferredSize(new Dimension(400, 100));
		add(new TitleSeparator(Intl.intl("Record Preview")), BorderLayout.NORTH);
		add(d_scroll, BorderLayout.CENTER);
	}

	/**
	 * Shows the records of <code>obj</code>.
	 *
	 * @param keepView whether to keep the part of the text in view (for an update while the
	 *   user edits) rather than show its beginning
	 */
	public void setRecord(IPyroObject obj, boolean keepView) {
		StringWriter out = new StringWriter();
		PrintWriter pw = new PrintWriter(out);
		d_renderer.renderObjects(new FDSPrintRenderer(pw, d_props), Collections.singleton(obj),
				new HashMap<Image, String>());
		pw.flush();
		Point view = d_scroll.getViewport().getViewPosition();
		d_text.setText(out.toString().trim());
		if (keepView)
			d_scroll.getViewport().setViewPosition(view);
		else
			d_text.setCaretPosition(0);
	}
}
