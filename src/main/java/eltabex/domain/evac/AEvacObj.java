package eltabex.domain.evac;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;
import thunderheadeng.util.theUtil;

/**
 * Base of the evacuation records: the parameters as properties, and the references among
 * them (meshes, persons, exits and doors, as values or as keys of the known-door table
 * KNOWN_DOOR_PROBS), which are dropped or redirected with the objects referenced.
 */
public abstract class AEvacObj extends NamedPyroObject implements IDirectDependent, IEvacObj {
	static final long serialVersionUID = 1L;

	private Map<String, Object> d_props;

	protected AEvacObj(String name) {
		super(name);
		d_props = new LinkedHashMap<String, Object>();
	}

	public Object clone() {
		AEvacObj copy = (AEvacObj)super.clone();
		copy.d_props = new LinkedHashMap<String, Object>(d_props);
		return copy;
	}

	/** An XB of zero size at the origin, in meters. */
	protected static UnitDouble[] newXB() {
		UnitDouble[] xb = new UnitDouble[6];
		for (int i = 0; i < xb.length; i++)
			xb[i] = new UnitDouble(0.0, SI.METER);
		return xb;
	}

	public Object getProp(String id) {
		return d_props.get(id);
	}

	public void setProp(String id, Object val) {
		if (d_props.containsKey(id) && theUtil.equal(d_props.get(id), val)) return;
		d_props.put(id, val);
		changedEvt();
	}

	// DEPENDENCIES

	public void takeDepSnapshot(DepList deps) {
		for (Object val : d_props.values()) {
			if (val instanceof IPyroObject) {
				deps.add(DLink.WEAK, (IPyroObject)val);
			} else if (val instanceof Map) {
				for (Object key : ((Map<?, ?>)val).keySet())
					if (key instanceof IPyroObject) deps.add(DLink.WEAK, (IPyroObject)key);
			}
		}
	}

	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> repls) {
	}

	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		return new KnownExitReplTask(this, d_props, "KNOWN_DOOR_PROBS", old, repl);
	}

	public Task taskUpdateDep(IPyroObject dep, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
}
