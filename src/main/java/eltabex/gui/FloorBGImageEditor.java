package eltabex.gui;

import java.io.File;

import javax.swing.JButton;

import eltabex.Intl;
import eltabex.domain.Floor;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.image.Image;

/**
 * Shows which background image (floor plan) a floor has, with buttons to edit and to remove it.
 */
public class FloorBGImageEditor extends guiPanel {
	private static final long serialVersionUID = 1L;

	/** Edits the background image of a floor; the view that shows the image does the editing. */
	public interface EditBGImageAction {
		/** @return false if the user cancelled */
		boolean editFloor(Floor f);
	}

	private final EditBGImageAction d_action;
	private final guiLabel d_imageLbl;
	private final JButton d_editBtn;
	private final JButton d_removeBtn;
	private Floor d_floor;

	public FloorBGImageEditor(EditBGImageAction action) {
		d_action = action;
		d_imageLbl = new guiLabel();
		d_editBtn = new JButton(Intl.intl("Edit") + "...");
		d_removeBtn = new JButton(Intl.intl("Remove"));
		d_editBtn.addActionListener(e -> {
			if (d_action.editFloor(d_floor))
				changed();
		});
		d_removeBtn.addActionListener(e -> {
			d_floor.setBgImage(null);
			changed();
		});
		GridBagHelper gbh = new GridBagHelper(this);
		gbh.addRow(Intl.intl("Background Image:"), d_imageLbl, 1.0, d_editBtn, d_removeBtn);
		load(null);
	}

	private void changed() {
		load(d_floor);
		getComm().touch(d_floor);
	}

	/** Shows the image of <code>f</code>; null empties and disables the editor. */
	public void load(Floor f) {
		d_floor = f;
		String text = Intl.intl("None");
		if (f != null && f.getBgImage() != null && f.getBgImage().getImage() != null) {
			Image img = f.getBgImage().getImage();
			text = img.getFilename() != null ? new File(img.getFilename()).getName()
					: String.format(Intl.intl("%d x %d pixels"), img.getWidth(), img.getHeight());
		}
		d_imageLbl.setText(f == null ? "" : text);
		d_editBtn.setEnabled(f != null);
		d_removeBtn.setEnabled(f != null && f.getBgImage() != null);
	}
}
