package eltabex.gui.geom;

import eltabex.Intl;
import eltabex.domain.rasterization.RasterizationOptions;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiPanel;

/**
 * The model's options for writing geometry that is not made of boxes as FDS blocks.
 */
public class RastOptionsPnl extends guiPanel {
	private static final long serialVersionUID = 1L;

	private final guiCheckBox d_mergeCB;
	private RasterizationOptions d_loaded = RasterizationOptions.DEFAULT;

	/** @param indent the left margin of the options, in pixels */
	public RastOptionsPnl(int indent) {
		d_mergeCB = new guiCheckBox(Intl.intl("Merge neighbouring blocks with the same properties"));
		GridBagHelper gbh = new GridBagHelper(this);
		gbh.addBorder(0, indent, 0, 0);
		gbh.addRow(d_mergeCB);
		gbh.finalizeRows();
	}

	public void load(RasterizationOptions opts) {
		d_loaded = opts;
		d_mergeCB.setSelected(opts.mergeBlocks);
	}

	/** @return the loaded options with the entered ones */
	public RasterizationOptions save() {
		return d_loaded.setMergeBlocks(d_mergeCB.isSelected());
	}
}
