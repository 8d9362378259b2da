/*
 * Builds a modal dialog of five text fields, each filled from PyroPrefs in the constructor and
 * given a Browse button that picks a file into it. doModal runs the dialog and writes the fields
 * back only when the user confirms with OK, so the dialog can be built and shown again with the
 * stored values.
 */
package eltabex.gui;

import java.io.File;

import javax.swing.JButton;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroPrefs;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiTextField;

/**
 * Where the programs that EltaBex runs are: FDS, its launchers, Smokeview and MegaPOV. The
 * locations are read from PyroPrefs and stored there on OK.
 */
public class PreferencesDlg extends guiDialog
{
	private final guiTextField d_fdsFld = new guiTextField();
	private final guiTextField d_runfdsFld = new guiTextField();
	private final guiTextField d_mpiExecFld = new guiTextField();
	private final guiTextField d_smokeviewFld = new guiTextField();
	private final guiTextField d_mpovFld = new guiTextField();

	public PreferencesDlg()
	{
		super(EltaBex.getApp().getMainFrame(), Intl.intl("Preferences"), OK + CANCEL);
		d_fdsFld.setValue(PyroPrefs.getFDSLocation());
		d_runfdsFld.setValue(PyroPrefs.getRunFDSLocation());
		d_mpiExecFld.setValue(PyroPrefs.getMPIExecLocation());
		d_smokeviewFld.setValue(PyroPrefs.getSmokeviewLocation());
		// The MegaPOV location goes through the generic string preference key, unlike the four
		// above, which have their own getters; doModal writes it back through the same key.
		d_mpovFld.setValue(PyroPrefs.getString(PyroPrefs.PREF_MPOVLOCATION));

		GridBagHelper helper = new GridBagHelper(getDialogPane());
		addRow(helper, Intl.intl("FDS:"), d_fdsFld);
		addRow(helper, Intl.intl("FDS launcher (runfds):"), d_runfdsFld);
		addRow(helper, Intl.intl("MPI launcher (mpiexec):"), d_mpiExecFld);
		addRow(helper, Intl.intl("Smokeview:"), d_smokeviewFld);
		addRow(helper, Intl.intl("MegaPOV:"), d_mpovFld);
		helper.finalizeRows();
	}

	private void addRow(GridBagHelper helper, String label, final guiTextField fld)
	{
		fld.setColumns(40);
		JButton browse = new JButton(Intl.intl("Browse") + "...");
		browse.addActionListener(e -> {
			// The chooser starts at the field's current path and is given an empty array of
			// extensions; a cancelled choice returns null and leaves the field as it was.
			File f = EltaBex.getFilenames().getOpenFile(this, new File(fld.getValue()), new String[0]);
			if (f != null)
				fld.setValue(f.getPath());
		});
		helper.addRow(label, fld, 1.0, browse);
	}

	/** Shows the dialog; on OK the locations are stored in the preferences. */
	@Override
	public int doModal()
	{
		int result = super.doModal();
		if (result == OK)
		{
			// Reached only on OK, so Cancel leaves every stored location untouched; each field is
			// written under its own FDS_ constant.
			PyroPrefs.setFDSLoc(PyroPrefs.FDS_SINGLE, d_fdsFld.getValue());
			PyroPrefs.setFDSLoc(PyroPrefs.FDS_RUNFDS, d_runfdsFld.getValue());
			PyroPrefs.setFDSLoc(PyroPrefs.FDS_MPIEXEC, d_mpiExecFld.getValue());
			PyroPrefs.setFDSLoc(PyroPrefs.FDS_SMOKEVIEW, d_smokeviewFld.getValue());
			PyroPrefs.set(PyroPrefs.PREF_MPOVLOCATION, d_mpovFld.getValue());
		}
		return result;
	}
}
