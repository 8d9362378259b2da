/*
 * Records the events of one batch for one class, with every set and map keyed by object identity
 * and kept in insertion order. Events calls added, removed and changed as objects report
 * themselves, and addAll when several channels are gathered into one record. Each changed object
 * keeps an ordered set of event ids, so the query methods can pick objects by id. Removing an
 * object also drops its pending changes.
 */
package thunderheadeng.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The events of one batch for the objects of one class. Objects are told apart by identity.
 * An object added and removed within the batch leaves no trace; one removed and added again
 * counts as added.
 */
public class EventChannel implements IEventRecord<Object> {
	/** The id of a change that names no particular aspect. */
	public static final Object EVT_GENERAL = "EVT_GENERAL";

	private final Class<?> d_type;
	private final Set<Object> d_added = new LinkedIdentityHashSet<>();
	private final Set<Object> d_removed = new LinkedIdentityHashSet<>();
	private final Map<Object, Set<Object>> d_changes = new LinkedIdentityHashMap<>();

	EventChannel(Class<?> type) {
		d_type = type;
	}

	/** @return the class of the objects of this channel */
	public Class<?> getObjectType() {
		return d_type;
	}

	void added(Object obj) {
		// Clearing a pending removal first is what makes an object that is removed and then added
		// count only as added.
		d_removed.remove(obj);
		d_added.add(obj);
	}

	void removed(Object obj) {
		// An object added in this same batch is simply dropped from the added set; only an object
		// that existed before the batch is recorded as removed.
		if (!d_added.remove(obj))
			d_removed.add(obj);
		// A removed object keeps no changes, so isChanged and getChangedObjs never report it.
		d_changes.remove(obj);
	}

	void changed(Object obj, Object... evts) {
		Set<Object> ids = d_changes.get(obj);
		if (ids == null) {
			ids = new LinkedHashSet<>();
			d_changes.put(obj, ids);
		}
		Collections.addAll(ids, evts);
	}

	/** Adds the events of <code>c</code> to this channel's. */
	void addAll(EventChannel c) {
		d_added.addAll(c.d_added);
		d_removed.addAll(c.d_removed);
		// Each object's ids go through changed(), so they join any ids already recorded for the
		// same object instead of replacing them.
		for (Map.Entry<Object, Set<Object>> e : c.d_changes.entrySet())
			changed(e.getKey(), e.getValue().toArray());
	}

	@Override public Set<Object> getAddedObjs() { return Collections.unmodifiableSet(d_added); }
	@Override public Set<Object> getRemovedObjs() { return Collections.unmodifiableSet(d_removed); }
	@Override public boolean hasAddedObjs() { return !d_added.isEmpty(); }
	@Override public boolean hasRemovedObjs() { return !d_removed.isEmpty(); }
	@Override public boolean isChanged(Object obj) { return d_changes.containsKey(obj); }
	@Override public boolean containsChange(Object evt) { return hasChangedObjs(evt); }

	@Override
	public Set<Object> getChanges(Object obj) {
		Set<Object> ids = d_changes.get(obj);
		return ids == null ? Collections.emptySet() : Collections.unmodifiableSet(ids);
	}

	@Override
	public Set<Object> getChangedObjs(Object... evts) {
		Set<Object> objs = new LinkedIdentityHashSet<>();
		for (Map.Entry<Object, Set<Object>> e : d_changes.entrySet())
			if (evts.length == 0 || containsAny(e.getValue(), evts))
				objs.add(e.getKey());
		return objs;
	}

	@Override
	public Set<Object> getChangedNotOfType(Object... evts) {
		Set<Object> objs = new LinkedIdentityHashSet<>();
		for (Map.Entry<Object, Set<Object>> e : d_changes.entrySet())
			if (!containsOnly(e.getValue(), evts))
				objs.add(e.getKey());
		return objs;
	}

	@Override
	public boolean hasChangedObjs(Object... evts) {
		// With no ids given, any change at all counts.
		if (evts.length == 0)
			return !d_changes.isEmpty();
		for (Set<Object> ids : d_changes.values())
			if (containsAny(ids, evts))
				return true;
		return false;
	}

	@Override
	public boolean areChangesExclusiveTo(Object... evts) {
		// When nothing changed, the loop never runs and the result is true.
		for (Set<Object> ids : d_changes.values())
			if (!containsOnly(ids, evts))
				return false;
		return true;
	}

	@Override
	public boolean isModified() {
		return !d_added.isEmpty() || !d_removed.isEmpty() || !d_changes.isEmpty();
	}

	private static boolean containsAny(Set<Object> ids, Object[] evts) {
		for (Object evt : evts)
			if (ids.contains(evt))
				return true;
		return false;
	}

	private static boolean containsOnly(Set<Object> ids, Object[] evts) {
		// For an empty id set the loop never runs, so the result is true.
		for (Object id : ids)
			if (!theUtil.contains(id, evts))
				return false;
		return true;
	}
}
