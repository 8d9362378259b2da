package eltabex.gui.geom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTabbedPane;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.gui.controls.ControlSelPnl;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.colorscheme.ColorButton;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.util.AOneTimeTask;
import thunderheadeng.util.Pair;

/**
 * Edits the properties of one or more model objects of a kind (obstructions, vents, initial
 * regions, ...): a General tab with the name (of a single object), the activation control and
 * color where the kind has them and the rows of the kind's {@link IEditor}, a tab for the
 * geometry, and the editor's extra tabs. Where the objects differ a field is left empty, and an
 * empty field keeps each object's own value. {@link #commit()} puts the entries into the objects
 * as one task.
 */
public class ModelObjectDialog extends guiDialog {
	private static final long serialVersionUID = 1L;

	/** The part of the dialog that knows a kind of object. */
	public interface IEditor<T> {
		String getDialogTitle();

		Class<T> getType();

		/** Adds the editor's rows to the General tab; it may call the dialog's <code>add...</code> methods. */
		void add(ModelObjectDialog parent, GridBagHelper gbh);

		/** The editor's tabs after the General and geometry tabs, by title. */
		List<Pair<String, guiPanel>> getExtraTabs();

		boolean isControllable(T obj);

		/**
		 * @param showMessage whether to tell the user what is wrong
		 * @param focus whether to bring the bad entry into view
		 */
		boolean validateData(boolean showMessage, boolean focus);

		void load(PyroMod mod, Collection<? extends T> objs);

		void save(PyroMod mod, Collection<? extends T> objs);
	}

	private final PyroMod d_model;
	private final JTabbedPane d_tabs;
	private final guiPanel d_general;
	private final List<Pair<String, guiPanel>> d_extraTabs = new ArrayList<Pair<String, guiPanel>>();
	private int d_firstExtraTab;
	private IEditor<IModelObj> d_editor;
	private IGeomEditor<?> d_geomEditor;
	private List<IModelObj> d_objs;
	private guiTextField d_nameFld;
	private ControlSelPnl d_controlPnl;
	private guiMultiStateCheckBox d_colorCB;
	private ColorButton d_colorBtn;
	private boolean d_colorTouched;

	public ModelObjectDialog(Window parent, PyroMod model) {
		super(parent, Intl.intl("Properties"), OK + CANCEL);
		setResizable(true);
		d_model = model;
		d_tabs = new JTabbedPane();
		d_general = new guiPanel();
		getDialogPane().add(d_tabs, BorderLayout.CENTER);
	}

	/**
	 * Makes the dialog of the editor that fits <code>objs</code>: obstructions, vents, initial
	 * regions, HVAC ducts, or else a dialog of name, color and activation only.
	 */
	public static ModelObjectDialog newDialog(Window parent, PyroMod model, Collection<? extends IModelObj> objs) {
		ModelObjectDialog dlg = new ModelObjectDialog(parent, model);
		IGeomEditor<?> geomEditor = GeomGuiUtil.newEditor(objs);
		IEditor<?> editor;
		if (allOf(objs, IObstruction.class))
			editor = new ObstructionEditor(model, geomEditor);
		else if (allOf(objs, Vent.class))
			editor = new VentEditor(dlg, model);
		else if (allOf(objs, InitRegion.class))
			editor = new InitEditor(model);
		else if (allOf(objs, HvacDuct.class))
			editor = new HvacDuctEditor();
		else
			editor = new DefModelObjEditor<IModelObj>(IModelObj.class, Intl.intl("Properties"),
					allOf(objs, FDSObject.class), allOf(objs, ISignalSink.class));
		dlg.init(editor, objs, geomEditor);
		return dlg;
	}

	/**
	 * Shows the dialog of <code>objs</code> and, on OK, puts the entries into them.
	 *
	 * @return true if the objects were changed
	 */
	public static boolean edit(Window parent, PyroMod model, Collection<? extends IModelObj> objs) {
		if (objs.isEmpty())
			return false;
		ModelObjectDialog dlg = newDialog(parent, model, objs);
		return dlg.doModal() == OK && dlg.commit();
	}

	private static boolean allOf(Collection<?> objs, Class<?> c) {
		for (Object o : objs) {
			if (!c.isInstance(o))
				return false;
		}
		return true;
	}

	/** Lays out the dialog for <code>editor</code> and loads <code>objs</code>. */
	@SuppressWarnings("unchecked")
	public void init(IEditor<?> editor, Collection<? extends IModelObj> objs, IGeomEditor<?> geomEditor) {
		d_editor = (IEditor<IModelObj>)editor;
		d_geomEditor = geomEditor;
		d_objs = new ArrayList<IModelObj>(objs);
		setTitle(objs.size() == 1 ? editor.getDialogTitle() + " - " + d_objs.get(0).getName()
				: String.format(Intl.intl("%s (%d Objects)"), editor.getDialogTitle(), objs.size()));

		GridBagHelper gbh = new GridBagHelper(d_general, true);
		if (d_objs.size() == 1) {
			d_nameFld = new guiTextField(d_objs.get(0).getName());
			gbh.addRow(Intl.intl("Name:"), d_nameFld, 1.0, GridBagHelper.REMAINING);
		}
		d_editor.add(this, gbh);
		gbh.finalizeRows();
		d_tabs.addTab(Intl.intl("General"), d_general);
		if (geomEditor != null) {
			d_tabs.addTab(geomEditor.getGeomName(), geomEditor.getPanel());
			geomEditor.load(d_objs);
		}
		d_firstExtraTab = d_tabs.getTabCount();
		d_extraTabs.addAll(editor.getExtraTabs());
		for (Pair<String, guiPanel> tab : d_extraTabs)
			d_tabs.addTab(tab.v1, tab.v2);
		loadControlAndColor();
		d_editor.load(d_model, d_objs);
		getDialogPane().setModified(false);
	}

	public IGeomEditor<?> getGeomEditor() {
		return d_geomEditor;
	}

	/** Adds the choice of the control that activates the objects; objects that cannot be controlled disable it. */
	public void addControlInput(GridBagHelper gbh) {
		if (!allOf(d_objs, ISignalSink.class))
			return;
		d_controlPnl = new ControlSelPnl(d_model.getControls());
		d_controlPnl.add(gbh);
	}

	/** Adds the choice of a color of the objects' own, instead of their surfaces' colors. */
	public void addColor(GridBagHelper gbh) {
		if (!allOf(d_objs, FDSObject.class))
			return;
		d_colorCB = new guiMultiStateCheckBox(Intl.intl("Specify Color"));
		d_colorBtn = new ColorButton();
		LinkStatus.link(d_colorCB, d_colorBtn);
		d_colorCB.addActionListener(e -> d_colorTouched = true);
		d_colorBtn.addObserver((o, arg) -> d_colorTouched = true);
		gbh.addRow(d_colorCB, d_colorBtn);
	}

	/** @return the activation control chooser, or null if the dialog has none */
	public ControlSelPnl getControlPanel() {
		return d_controlPnl;
	}

	/** Shows the editor's extra tab <code>title</code>, in its place among the extra tabs. */
	public void addExtraTab(String title, guiPanel panel) {
		if (d_tabs.indexOfTab(title) >= 0)
			return;
		int ix = d_firstExtraTab;
		for (Pair<String, guiPanel> tab : d_extraTabs) {
			if (tab.v1.equals(title))
				break;
			if (d_tabs.indexOfTab(tab.v1) >= 0)
				ix++;
		}
		d_tabs.insertTab(title, null, panel, null, Math.min(ix, d_tabs.getTabCount()));
	}

	public void removeExtraTab(String title) {
		int ix = d_tabs.indexOfTab(title);
		if (ix >= 0)
			d_tabs.removeTabAt(ix);
	}

	private List<OneLogicInPin> getPins() {
		List<OneLogicInPin> pins = new ArrayList<OneLogicInPin>();
		for (IModelObj obj : d_objs) {
			if (((ISignalSink)obj).getInputPin() instanceof OneLogicInPin)
				pins.add((OneLogicInPin)((ISignalSink)obj).getInputPin());
		}
		return pins;
	}

	private void loadControlAndColor() {
		if (d_controlPnl != null) {
			boolean controllable = true;
			for (IModelObj obj : d_objs)
				controllable &= d_editor.isControllable(obj);
			if (d_nameFld != null)
				d_controlPnl.setNameSrc(d_nameFld, d_objs);
			else
				d_controlPnl.setSourceObjs(d_objs);
			d_controlPnl.load(getPins());
			d_controlPnl.setEnabled(controllable);
		}
		if (d_colorCB != null) {
			Object val = Composite.getProperty(FDSObject.colorProp, d_objs);
			if (val instanceof Color[] && ((Color[])val)[0] != null) {
				d_colorCB.setSelected(true);
				d_colorBtn.setColor(((Color[])val)[0]);
			} else if (val instanceof Color[]) {
				d_colorCB.setSelected(false);
			} else {
				d_colorCB.setState(2);
			}
			d_colorTouched = false;
		}
	}

	/** @return why the name entered cannot be taken, or null if it can */
	public String getNameError() {
		if (d_nameFld == null)
			return null;
		String name = d_nameFld.getText().trim();
		IModelObj obj = d_objs.get(0);
		if (name.isEmpty())
			return Intl.intl("The name must not be empty.");
		if (!name.equals(obj.getName()) && d_model.getNames(obj).isRegistered(name))
			return String.format(Intl.intl("The name %s is already in use."), name);
		return null;
	}

	@Override
	public boolean validateData(boolean showMessage, boolean focus) {
		String error = getNameError();
		if (error != null) {
			if (focus)
				d_tabs.setSelectedComponent(d_general);
			if (showMessage)
				showMessageBox(error);
			return false;
		}
		return super.validateData(showMessage, focus) && d_editor.validateData(showMessage, focus)
				&& (d_geomEditor == null || d_geomEditor.validateData(d_objs, showMessage, focus));
	}

	/**
	 * Puts the entries into the objects, as one task, if they are valid.
	 *
	 * @return false if an entry is not valid (the user is told which)
	 */
	public boolean commit() {
		if (!validateData(true, true))
			return false;
		d_model.getTaskManager().exec(new AOneTimeTask() {
			public void run() {
				save();
			}
		}, String.format(Intl.intl("Edit %s"), d_editor.getDialogTitle()));
		getDialogPane().setModified(false);
		return true;
	}

	private void save() {
		if (d_nameFld != null)
			d_objs.get(0).setName(d_nameFld.getText().trim());
		// the geometry first: the editors fit face properties to the new faces
		if (d_geomEditor != null)
			d_geomEditor.save(d_objs);
		d_editor.save(d_model, d_objs);
		if (d_controlPnl != null && d_controlPnl.isEnabled())
			d_controlPnl.save(getPins());
		if (d_colorCB != null && d_colorTouched && d_colorCB.getState() != 2) {
			Color[] colors = { d_colorCB.isSelected() ? d_colorBtn.getColor() : null };
			for (IModelObj obj : d_objs)
				((FDSObject)obj).setColors(colors);
		}
	}
}
