package eltabex.gui.devices;

import java.util.Collections;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.AMeasurer;
import eltabex.gui.geom.IGeomEditor;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.guiPanel;

/**
 * The editing of devices of one kind: the kind's data panel, its setpoint panel if it has one
 * and, when asked for, its geometry editor.
 *
 * @param <T> the kind of device
 */
public class DevicePnl<T extends IDevice> extends guiPanel {
	private static final long serialVersionUID = 1L;

	/** Flag: show the editor of the devices' geometry. */
	public static final int SHOW_GEOM = 1;

	private final PyroMod d_mod;
	private final Class<T> d_type;
	private final IDevcEditor<T> d_editor;
	private final AlarmInfoPanel d_alarm;
	private final IGeomEditor<? extends IGeom> d_geom;
	private T d_loaded;

	/** @param flags {@link #SHOW_GEOM}, or 0 */
	@SuppressWarnings("unchecked")
	public DevicePnl(PyroMod mod, Class<T> type, IDevcEditor<?> editor, int flags) {
		d_mod = mod;
		d_type = type;
		d_editor = (IDevcEditor<T>)editor;
		d_alarm = d_editor.createAlarmPanel();
		d_geom = (flags & SHOW_GEOM) != 0 ? d_editor.createGeomEditor() : null;
		GridBagHelper gbh = new GridBagHelper(this);
		gbh.addFilledRow(d_editor.getDataPanel());
		if (d_alarm != null) {
			gbh.addFilledRow(new TitleSeparator(Intl.intl("Setpoint")));
			gbh.addFilledRow(d_alarm);
		}
		if (d_geom != null) {
			gbh.addFilledRow(new TitleSeparator(d_geom.getGeomName()));
			gbh.addFilledRow(d_geom.getPanel());
		}
		gbh.finalizeRows();
	}

	public Class<T> getDevcType() {
		return d_type;
	}

	public IDevcEditor<T> getDevcEditor() {
		return d_editor;
	}

	/** Shows <code>dev</code>, which must be of the panel's kind. */
	public void load(IDevice dev) {
		d_loaded = d_type.cast(dev);
		d_editor.load(d_loaded);
		if (d_alarm != null && dev instanceof AMeasurer)
			d_alarm.load(((AMeasurer)dev).getMsrInfo().getAlarmInfo());
		if (d_geom != null)
			d_geom.load(Collections.singleton(dev));
	}

	/**
	 * Puts the entries into <code>dev</code>, or into a new device, of a name free in the
	 * model, if it is null.
	 *
	 * @return the device
	 */
	public T save(IDevice dev) {
		T d;
		if (dev == null) {
			d = d_editor.create();
			d.setName(d_mod.getNames(d).generateValidName(d.getName()));
		} else {
			d = d_type.cast(dev);
			d_editor.save(d);
		}
		if (d_alarm != null && d instanceof AMeasurer)
			((AMeasurer)d).getMsrInfo().setAlarmInfo(d_alarm.save());
		if (d_geom != null)
			d_geom.save(Collections.singleton(d));
		return d;
	}

	@Override
	public boolean validateData(boolean showMessage, boolean focus) {
		return super.validateData(showMessage, focus)
				&& d_editor.validateData(this, d_loaded, showMessage, focus)
				&& (d_geom == null || d_geom.validateData(d_loaded == null ? Collections.<IDevice>emptySet()
						: Collections.singleton(d_loaded), showMessage, focus));
	}
}
