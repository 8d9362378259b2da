/*
 * Keeps one display per model object of the manager's type, keyed by the object, puts each in the
 * scene when there is one, and follows the model's event records: added objects get displays,
 * removed ones lose them, changed ones are rebuilt or have their visible and selected flags reset.
 * A display can also be taken out of the scene while kept; d_outOfScene records those objects so
 * that removal, updates and scene moves leave the scene alone for them, and addToScene puts them
 * back. A filter change for a related type rechecks the visibility of every display. Subclasses
 * supply createDisplay and addAll.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.mv.ModelView;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashMap;

/**
 * Base of the display managers: one display per model object of type <code>M</code>, shown
 * and selected as its object is, and hidden where the display filter says.
 */
public abstract class APyroDisplayMgr<M, D extends Object3D> implements IPyroDisplayMgr {
	private final PyroMod d_mediator;
	private final ModelView d_mv;
	private final Class<M> d_type;
	private final DisplayFilter d_filter;
	private final Map<Object, D> d_displays = new LinkedIdentityHashMap<Object, D>();
	/** Objects whose displays are out of the scene for now. */
	private final Set<Object> d_outOfScene = new IdentityHashSet<Object>();
	/**
	 * May be null; each method but setScene checks it before touching the scene, and then only
	 * keeps the displays in the map.
	 */
	private ModelScene d_scene;

	public APyroDisplayMgr(PyroMod mediator, ModelView mv, ModelScene scene, Class<M> type, DisplayFilter filter) {
		d_mediator = mediator;
		d_mv = mv;
		d_scene = scene;
		d_type = type;
		d_filter = filter;
		// getFilterTypes is called when the filter fires, not here, so a subclass override already
		// takes effect even though this runs in the super constructor.
		filter.addListener(new DisplayFilter.IListener() {
			@Override
			public void filterChanged(DisplayFilter src, Class<?> changed) {
				for (Class<?> c : getFilterTypes()) {
					// A change counts when its type is a supertype or a subtype of a listed type;
					// with Object listed, every change counts.
					if (c.isAssignableFrom(changed) || changed.isAssignableFrom(c)) {
						APyroDisplayMgr.this.filterChanged(src, changed);
						// Returns at the first match so a change related to several listed types
						// rechecks visibility only once.
						return;
					}
				}
			}
		});
	}

	/** Makes the display of <code>model</code>. */
	protected abstract D createDisplay(M model, boolean visible, boolean selected);

	@Override
	public abstract void addAll();

	public PyroMod getMediator() {
		return d_mediator;
	}

	public ModelView getMV() {
		return d_mv;
	}

	@Override
	public ModelScene getScene() {
		return d_scene;
	}

	/** Moves the displays to <code>scene</code>. */
	public void setScene(ModelScene scene) {
		// Only the displays now in the scene move; those taken out stay out and go into the new
		// scene when addToScene is called, since d_scene is replaced below.
		for (Map.Entry<Object, D> e : d_displays.entrySet()) {
			if (!d_outOfScene.contains(e.getKey())) {
				d_scene.removeRenderableObjects(e.getValue());
				scene.addRenderableObjects(e.getValue());
			}
		}
		d_scene = scene;
	}

	public DisplayFilter getFilter() {
		return d_filter;
	}

	/** @return the types whose filter changes concern this manager */
	protected Collection<? extends Class<?>> getFilterTypes() {
		return Collections.singletonList(d_type);
	}

	/** Called when the filter of a type this manager shows changes. */
	protected void filterChanged(DisplayFilter src, Class type) {
		// Rechecks every display of this manager, whatever the changed type was.
		updateVisibility(getModels());
	}

	protected boolean isFiltered(Object obj) {
		return d_filter.filter(obj);
	}

	/** @return whether the display of <code>model</code> is shown */
	protected boolean isVisible(M model) {
		// Any of the three hides the display: the geometry's own visibility flag, a disabled
		// object, or the filter.
		if ((model instanceof IDisplayableGeomSrc) && !((IDisplayableGeomSrc) model).isVisible()) {
			return false;
		}
		if ((model instanceof IPyroObject) && !((IPyroObject) model).isEnabled()) {
			return false;
		}
		return !isFiltered(model);
	}

	protected boolean isSelected(M model) {
		return d_mediator.getSelectionModel().isSelected(model);
	}

	/** @return the objects that have a display */
	public Collection<Object> getModels() {
		// A copy, so callers such as removeAll can pass it to methods that change the map while
		// iterating it.
		return new ArrayList<Object>(d_displays.keySet());
	}

	@Override
	public D getDisplay(Object model) {
		return d_displays.get(model);
	}

	public void addDisplays(Collection<? extends M> models) {
		for (M m : models) {
			// Objects that already have a display are skipped, so repeats in the collection or a
			// second add make no second display.
			if (!d_displays.containsKey(m)) {
				D d = createDisplay(m, isVisible(m), isSelected(m));
				d_displays.put(m, d);
				if (d_scene != null) {
					d_scene.addRenderableObjects(d);
				}
			}
		}
	}

	@Override
	public void removeDisplays(Collection<?> models) {
		for (Object m : models) {
			D d = d_displays.remove(m);
			// The out-of-scene entry is removed only when there is a display and a scene; remove
			// returns true when the display was out, and then it is not in the scene to take out.
			if (d != null && d_scene != null && !d_outOfScene.remove(m)) {
				d_scene.removeRenderableObjects(d);
			}
		}
	}

	@Override
	public void removeAll() {
		removeDisplays(getModels());
	}

	/** Makes the display of <code>model</code> again; subclasses may update it in place. */
	@SuppressWarnings("unchecked")
	protected D updateDisplay(Object model, D display) {
		M m = (M) model;
		// Always a new display, so updateDisplays swaps it into the map and, where shown, the
		// scene.
		return createDisplay(m, isVisible(m), isSelected(m));
	}

	@Override
	public void updateDisplays(Collection<?> models) {
		for (Object m : models) {
			D old = d_displays.get(m);
			if (old == null) {
				continue;
			}
			D d = updateDisplay(m, old);
			// When a subclass updated the display in place and returned it, the map and scene need
			// no change.
			if (d != old) {
				d_displays.put(m, d);
				// For an object taken out of the scene only the map gets the new display;
				// addToScene later adds that new one.
				if (d_scene != null && !d_outOfScene.contains(m)) {
					d_scene.removeRenderableObjects(old);
					d_scene.addRenderableObjects(d);
				}
			}
		}
	}

	public void updateAll() {
		updateDisplays(getModels());
	}

	@SuppressWarnings("unchecked")
	public void updateVisibility(Collection<?> models) {
		for (Object m : models) {
			D d = d_displays.get(m);
			if (d != null) {
				// The cast holds since every key entered through addDisplays as an M.
				d.setVisible(isVisible((M) m));
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void updateSelection(Collection<?> models) {
		for (Object m : models) {
			D d = d_displays.get(m);
			if (d != null) {
				d.setSelected(isSelected((M) m));
			}
		}
	}

	@Override
	public void removeFromScene(Collection<?> models) {
		for (Object m : models) {
			D d = d_displays.get(m);
			// add returns false for an object already taken out, so a second call does not remove
			// its display twice.
			if (d != null && d_scene != null && d_outOfScene.add(m)) {
				d_scene.removeRenderableObjects(d);
			}
		}
	}

	@Override
	public void addToScene(Collection<?> models) {
		for (Object m : models) {
			D d = d_displays.get(m);
			// Only displays taken out by removeFromScene come back, so displays already in the
			// scene are not added twice.
			if (d != null && d_scene != null && d_outOfScene.remove(m)) {
				d_scene.addRenderableObjects(d);
			}
		}
	}

	/** Follows the added, removed and changed objects of this manager's type. */
	@Override
	public void processEvents(Events events, EventResult result) {
		processRecord(events.getEvents(d_type));
	}

	protected void processRecord(IEventRecord<? extends M> record) {
		// Adds come before removals; changes other than visibility and selection rebuild the
		// display with the current flags, while visibility and selection events only reset the
		// flags.
		addDisplays(record.getAddedObjs());
		removeDisplays(record.getRemovedObjs());
		updateDisplays(record.getChangedNotOfType(PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_SEL));
		updateVisibility(record.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_SEL));
		updateSelection(record.getChangedObjs(PyroMod.EVT_SEL));
	}
}
