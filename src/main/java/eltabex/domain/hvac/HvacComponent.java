package eltabex.domain.hvac;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.util.Util;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;
import thunderheadeng.util.theUtil;

/**
 * Base of the HVAC components: a name, a description and the FDS parameters as properties keyed
 * by their FDS names. Properties that reference other model objects (directly or in lists) are
 * listed as dependencies by the subclasses ({@link #addDep}); by default a reference to a removed
 * or replaced object is redirected wherever it occurs.
 */
public abstract class HvacComponent extends NamedPyroObject implements IDirectDependent {
	static final long serialVersionUID = 1L;

	private Map<String, Object> d_props;
	private String d_desc;

	public HvacComponent(String id) {
		super(id);
		d_props = new LinkedHashMap<String, Object>();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (d_props == null) d_props = new LinkedHashMap<String, Object>();
	}

	public Object clone() {
		HvacComponent copy = (HvacComponent)super.clone();
		copy.d_props = new LinkedHashMap<String, Object>(d_props);
		return copy;
	}

	public boolean equals(Object o) {
		return o == this
			|| super.equals(o) && d_props.equals(((HvacComponent)o).d_props)
				&& theUtil.equal(d_desc, ((HvacComponent)o).d_desc);
	}

	// PROPS

	@SuppressWarnings("unchecked")
	public <T> T getProp(String key) {
		return (T)d_props.get(key);
	}

	public void setProp(String key, Object val) {
		if (d_props.containsKey(key) && theUtil.equal(d_props.get(key), val)) return;
		d_props.put(key, val);
		changedEvt();
	}

	public String getDesc() {
		return d_desc;
	}

	public void setDesc(String desc) {
		if (theUtil.equal(desc, d_desc)) return;
		d_desc = desc;
		changedEvt();
	}

	// DEPENDENCIES

	/** Adds to <code>deps</code>, as weak references, the model objects held by property <code>key</code>. */
	protected void addDep(DepList deps, String key) {
		Object val = d_props.get(key);
		if (val instanceof IPyroObject) {
			deps.add(DLink.WEAK, (IPyroObject)val);
		} else if (val instanceof Collection) {
			for (Object o : (Collection<?>)val)
				if (o instanceof IPyroObject) deps.add(DLink.WEAK, (IPyroObject)o);
		}
	}

	/** Only an object of the same class can stand in for a referenced one. */
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> repls) {
		Util.removeAllNotOfType(repls, old.getClass());
	}

	/**
	 * Redirects every reference to <code>old</code> in the properties to <code>repl</code>; with
	 * no replacement, a property holding it is cleared and a list holding it loses it.
	 */
	public Task taskReplaceDep(final IPyroObject old, final IPyroObject repl) {
		return new AUndoableTask() {
			private Map<String, Object> d_before;

			public void run() {
				d_before = new LinkedHashMap<String, Object>();
				pauseUpdates();
				for (Map.Entry<String, Object> e : new ArrayList<Map.Entry<String, Object>>(d_props.entrySet())) {
					Object val = e.getValue();
					Object newVal = val;
					if (val == old) {
						newVal = repl;
					} else if (val instanceof List && holds((List<?>)val, old)) {
						List<Object> list = new ArrayList<Object>();
						for (Object o : (List<?>)val) {
							if (o != old) list.add(o);
							else if (repl != null) list.add(repl);
						}
						newVal = list;
					}
					if (newVal != val) {
						d_before.put(e.getKey(), val);
						setProp(e.getKey(), newVal);
					}
				}
				resumeUpdates();
			}

			public void undo() {
				pauseUpdates();
				for (Map.Entry<String, Object> e : d_before.entrySet())
					setProp(e.getKey(), e.getValue());
				resumeUpdates();
			}
		};
	}

	private static boolean holds(List<?> list, Object obj) {
		for (Object o : list)
			if (o == obj) return true;
		return false;
	}

	public Task taskUpdateDep(IPyroObject dep, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
}
