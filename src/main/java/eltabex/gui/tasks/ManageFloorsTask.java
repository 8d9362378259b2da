package eltabex.gui.tasks;

import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.FloorManager;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.Tasks;
import eltabex.gui.ManageFloorsDlg;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.CompositeTask;
import thunderheadeng.util.IdentityHashSet;

/**
 * Undoable task that puts the floors edited in a {@link ManageFloorsDlg} into the model: the
 * floors taken out are deleted, the new ones added and the others given their new names,
 * levels and background images.
 */
public class ManageFloorsTask extends CompositeTask {
	public ManageFloorsTask(ManageFloorsDlg dlg) {
		super(dlg.getModel());
		PyroMod model = dlg.getModel();
		FloorManager mgr = model.getFloorManager();
		IdentityHashSet<Floor> kept = new IdentityHashSet<Floor>();
		for (Floor edited : dlg.getFloors()) {
			Floor source = dlg.getSource(edited);
			if (source == null)
				addTask(new AddTask<Floor>(mgr, edited));
			else {
				kept.add(source);
				addTask(new EditTask(source, edited));
			}
		}
		List<Floor> removed = new ArrayList<Floor>();
		for (Floor f : mgr.flatten()) {
			if (!kept.contains(f))
				removed.add(f);
		}
		if (!removed.isEmpty())
			addTask(Tasks.delete(removed));
	}

	private static void copy(Floor from, Floor to) {
		to.setName(from.getName());
		to.setLevels(from.getElevation(), from.getWallHeight(), from.getSlabThickness());
		to.setBgImage(from.getBgImage());
	}

	/** Gives a floor the values of its edited copy. */
	private static class EditTask extends AUndoableTask {
		private final Floor d_floor;
		private final Floor d_old;
		private final Floor d_new;

		EditTask(Floor floor, Floor edited) {
			d_floor = floor;
			d_old = (Floor)floor.clone();
			d_new = edited;
		}

		public void run() {
			copy(d_new, d_floor);
		}

		public void undo() {
			copy(d_old, d_floor);
		}
	}
}
