/*
 * Manages displays for objects of any type, so every filter change rechecks all its displays.
 * addAll gathers the geometry sources of five model lists, and addDisplays keeps only displayable
 * geometry sources and manipulation handles. A handle gets a display through a source wrapped
 * around its geometry and is rebuilt on each update, while other displays are updated in place.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.nativebuffered.GeomDisplay;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.util.Events;

/**
 * Displays the geometry of the model's objects (obstructions, vents, devices, zones, ...), and
 * of objects the view shows for a while: drawing previews and manipulation handles.
 */
public class GeomDisplayMgr extends APyroDisplayMgr<Object, GeomDisplay> {
	public GeomDisplayMgr(PyroMod mediator, ModelView mv, ModelScene scene, DisplayFilter filter) {
		super(mediator, mv, scene, Object.class, filter);
	}

	@Override
	public void addAll() {
		PyroMod m = getMediator();
		List<Object> all = new ArrayList<Object>();
		all.addAll(m.getObstructions().flatten(IPyroGeomSrc.class));
		all.addAll(m.getDevices().flatten(IPyroGeomSrc.class));
		all.addAll(m.getZoneMgr().flatten(IPyroGeomSrc.class));
		all.addAll(m.getSlcfList().flatten(IPyroGeomSrc.class));
		all.addAll(m.getMsrStatMgr().flatten(IPyroGeomSrc.class));
		addDisplays(all);
	}

	@Override
	protected GeomDisplay createDisplay(Object model, boolean visible, boolean selected) {
		IDisplayableGeomSrc src;
		if (model instanceof IHandle) {
			IHandle h = (IHandle) model;
			// The wrapper has an empty name and the properties of the empty display geometry.
			src = new GenericGeomSrc("", h.getGeom(), DisplayGeom.EMPTY.props);
		} else {
			src = (IDisplayableGeomSrc) model;
		}
		// Without a model view the display gets no draw properties.
		GeomDisplay d = new GeomDisplay(src, (getMV() == null) ? null : getMV().getDrawProps());
		d.setVisible(visible);
		d.setSelected(selected);
		return d;
	}

	@Override
	protected GeomDisplay updateDisplay(Object model, GeomDisplay display) {
		if (model instanceof IHandle) {
			// A handle's display is made anew from its geometry, so updateDisplays swaps the new
			// one into the map and scene.
			return super.updateDisplay(model, display);
		}
		// Returning the same display tells updateDisplays to leave the map and scene as they are.
		display.update();
		display.setVisible(isVisible(model));
		display.setSelected(isSelected(model));
		return display;
	}

	@Override
	public void processEvents(Events events, EventResult result) {
		processRecord(events.getEvents(IPyroGeomSrc.class, Grid.class));
	}

	/** Displays those of <code>objs</code> that can be displayed. */
	@Override
	public void addDisplays(Collection<?> objs) {
		List<Object> shown = new ArrayList<Object>();
		for (Object o : objs) {
			// Objects of other types are dropped here, so the cast in createDisplay holds for all
			// that reach it.
			if (o instanceof IDisplayableGeomSrc || o instanceof IHandle) {
				shown.add(o);
			}
		}
		super.addDisplays(shown);
	}
}
