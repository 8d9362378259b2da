/*
 * Makes one display filter and four managers sharing it and the scene, then passes each call to
 * all of them in the list's order: geometry, meshes, floors, labels. Adding sends meshes to the
 * mesh manager and everything else to the geometry manager; removal, updates and scene moves go to
 * every manager. The label manager is also given the geometry manager.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.mv.ModelView;

import thunderheadeng.scene3d.manip.ManipMgr;
import thunderheadeng.scene3d.nativebuffered.IDisplayable;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.util.Events;

/**
 * The displays of a scene of the model view: geometry, meshes, floor images and labels, each
 * kept by its own manager, all hidden as one display filter says.
 */
public class DisplayManager implements ManipMgr.IDisplays {
	public final DisplayFilter d_dispFilter;
	public final GeomDisplayMgr d_geomDispMan;
	public final GridDisplayMgr d_gridDispMan;
	public final FloorDisplayManager d_floorDispMan;
	public final LabelMgr d_labelMan;
	private final List<IPyroDisplayMgr> d_managers;

	public DisplayManager(PyroMod mediator, ModelView mv, ModelScene scene) {
		d_dispFilter = new DisplayFilter();
		d_geomDispMan = new GeomDisplayMgr(mediator, mv, scene, d_dispFilter);
		d_gridDispMan = new GridDisplayMgr(mediator, mv, scene, d_dispFilter);
		d_floorDispMan = new FloorDisplayManager(mediator, scene, mv, d_dispFilter);
		d_labelMan = new LabelMgr(mediator, scene, d_geomDispMan, d_dispFilter);
		// This order is the order in which managers process events, add and remove all, and return
		// displays from getDisplayObjs.
		d_managers = Arrays.<IPyroDisplayMgr>asList(d_geomDispMan, d_gridDispMan, d_floorDispMan, d_labelMan);
	}

	public List<IPyroDisplayMgr> getDispManagers() {
		return d_managers;
	}

	public void processEvents(Events events, EventResult result) {
		for (IPyroDisplayMgr m : d_managers) {
			m.processEvents(events, result);
		}
	}

	/** Displays all the model's objects. */
	public void addAll() {
		for (IPyroDisplayMgr m : d_managers) {
			m.addAll();
		}
	}

	public void removeAll() {
		for (IPyroDisplayMgr m : d_managers) {
			m.removeAll();
		}
	}

	/** Shows <code>src</code> (a displayable object or a manipulation handle). */
	@Override
	public void add(Object src) {
		add(Collections.singleton(src));
	}

	/** Shows the objects of <code>objs</code> (meshes with the mesh manager). */
	public void add(Collection<?> objs) {
		// Nothing goes to the floor or label managers here; the geometry manager itself drops
		// objects that are neither displayable geometry nor handles.
		List<Object> grids = new ArrayList<Object>(), others = new ArrayList<Object>();
		for (Object o : objs) {
			((o instanceof Grid) ? grids : others).add(o);
		}
		d_gridDispMan.addDisplays(grids);
		d_geomDispMan.addDisplays(others);
	}

	@Override
	public void remove(Object src) {
		// Sent to every manager, since the caller may not know which one holds the display; the
		// geometry and mesh managers skip objects they have no display for.
		for (IPyroDisplayMgr m : d_managers) {
			m.removeDisplays(Collections.singleton(src));
		}
	}

	public void updateDisplays(Object obj) {
		updateDisplays(Collections.singleton(obj));
	}

	public void updateDisplays(Collection<?> objs) {
		for (IPyroDisplayMgr m : d_managers) {
			m.updateDisplays(objs);
		}
	}

	public Collection<IDisplayable> getDisplayObjs(Object obj) {
		return getDisplayObjs(Collections.singleton(obj));
	}

	/** @return the displays of <code>objs</code>, in all managers */
	public Collection<IDisplayable> getDisplayObjs(Collection<?> objs) {
		// An object can give more than one display, one from each manager that has it; the result
		// lists them object by object, then in manager order.
		List<IDisplayable> out = new ArrayList<IDisplayable>();
		for (Object o : objs) {
			for (IPyroDisplayMgr m : d_managers) {
				Object3D d = m.getDisplay(o);
				if (d != null) {
					out.add(d);
				}
			}
		}
		return out;
	}

	public void removeFromScene(Collection<?> objs) {
		for (IPyroDisplayMgr m : d_managers) {
			m.removeFromScene(objs);
		}
	}

	public void addToScene(Collection<?> objs) {
		for (IPyroDisplayMgr m : d_managers) {
			m.addToScene(objs);
		}
	}
}
