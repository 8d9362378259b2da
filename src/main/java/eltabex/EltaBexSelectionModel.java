package eltabex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * The objects selected in a model, shared by the tree and the model views.  Each change of
 * an object's selection is reported to the model's observers as a change of that object with
 * the id {@link PyroMod#EVT_SEL}.  Objects taken out of the model leave the selection.
 */
public class EltaBexSelectionModel implements IEventObserver {

    private final PyroMod d_model;
    private final Set<Object> d_selected = new LinkedIdentityHashSet<Object>();

    public EltaBexSelectionModel(PyroMod model) {
        d_model = model;
        model.getEvents().addObserver(this);
    }

    public boolean isSelected(Object obj) {
        return d_selected.contains(obj);
    }

    /**
     * The selected objects, in the order they were selected.
     */
    public Set<Object> getSelection() {
        return Collections.unmodifiableSet(d_selected);
    }

    /**
     * The selected objects of class <code>c</code>.
     */
    public <T> List<T> getSelected(Class<T> c) {
        List<T> res = new ArrayList<T>();
        for (Object obj : d_selected) {
            if (c.isInstance(obj)) {
                res.add(c.cast(obj));
            }
        }
        return res;
    }

    /**
     * The objects of class <code>c</code> that are selected or held in a selected group.
     */
    public <T> Collection<T> flatten(Class<T> c) {
        return new ArrayList<T>(Hierarchy.flatten(getSelection(), c));
    }

    public void select(Object obj) {
        selectAll(Collections.singleton(obj));
    }

    public void selectAll(Collection<?> objs) {
        d_model.pauseUpdates();
        for (Object obj : objs) {
            if (d_selected.add(obj)) {
                d_model.getEvents().fireChanged(obj, PyroMod.EVT_SEL);
            }
        }
        d_model.resumeUpdates();
    }

    public void deselectAll(Collection<?> objs) {
        d_model.pauseUpdates();
        for (Object obj : objs) {
            if (d_selected.remove(obj)) {
                d_model.getEvents().fireChanged(obj, PyroMod.EVT_SEL);
            }
        }
        d_model.resumeUpdates();
    }

    public void clearSelection() {
        deselectAll(new ArrayList<Object>(d_selected));
    }

    /**
     * Drops the objects removed from the model from the selection.
     */
    public void update(Events events) {
        for (Object obj : events.getEvents(IPyroObject.class).getRemovedObjs()) {
            d_selected.remove(obj);
        }
    }
}
