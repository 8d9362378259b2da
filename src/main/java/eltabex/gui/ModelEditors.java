package eltabex.gui;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.SimParams;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.gui.controls.ControlPnl;
import eltabex.gui.controls.NewControlDlg;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.util.AUndoableTask;

/**
 * Openers of model editors that need more than their dialog's constructor: the controls
 * manager, and the simulation parameters committed as one undoable task. (The managers of
 * surfaces, materials, ... are put together in {@link eltabex.Actions}.)
 */
public class ModelEditors {
	private ModelEditors() {
	}

	/**
	 * The controls of the model, edited by {@link ControlPnl}, with New, Rename and Delete;
	 * show it with <code>open(selected)</code>.
	 */
	public static ManagerDlg<ControlBridge, ControlMgr> controls(Window parent, PyroMod model) {
		final ManagerDlg<ControlBridge, ControlMgr> dlg = new ManagerDlg<ControlBridge, ControlMgr>(parent,
				Intl.intl("Edit Controls"), true);
		RenameAction<ControlBridge, ControlMgr> rename = new RenameAction<ControlBridge, ControlMgr>(dlg, Intl.intl("Control"));
		rename.init(model.getControls());
		Action[] actions = { dlg.new NewObjAction(Intl.intl("New Control"), d -> {
			NewControlDlg nd = new NewControlDlg(d.getManager());
			return nd.doModal() == guiDialog.OK ? new ControlBridge(nd.getName()) : null;
		}), rename, dlg.new DeleteAction() };
		dlg.init(model.getControls(), new ControlPnl(), actions, null);
		return dlg;
	}

	/**
	 * Shows the simulation parameters; on OK they are put into the model as one undoable task.
	 *
	 * @return true if the parameters were changed
	 */
	public static boolean editSimParams(JFrame parent, PyroMod model) {
		SimulationPropertiesDlg dlg = new SimulationPropertiesDlg(parent);
		if (dlg.doModal() != guiDialog.OK)
			return false;
		commitSimParams(dlg, model);
		return true;
	}

	/** Puts the entries of <code>dlg</code> into the model as one undoable task. */
	public static void commitSimParams(final SimulationPropertiesDlg dlg, final PyroMod model) {
		final SimParams oldParams = model.getSimParams();
		final RasterizationOptions oldRast = model.getRastOptions();
		final SimParams newParams = (SimParams)oldParams.clone();
		model.getTaskManager().exec(new AUndoableTask() {
			private RasterizationOptions d_newRast;

			public void run() {
				if (d_newRast == null) {
					// the first run: the dialog edits the copy, which then replaces the old record
					model.setSimParams(newParams);
					dlg.saveData();
					d_newRast = model.getRastOptions();
				} else {
					model.setSimParams(newParams);
					model.setRastProps(d_newRast);
				}
			}

			public void undo() {
				model.setSimParams(oldParams);
				model.setRastProps(oldRast);
			}
		}, Intl.intl("Edit Simulation Parameters"));
	}
}
