package eltabex.domain.zones;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
	A leakage area between two pressure zones. Leaks are kept with the model's bridges and
	go away with either zone.
*/
public class Leak extends APyroObject implements IDirectDependent {
	static final long serialVersionUID = 1L;
	
	public final Zone zone1;
	public final Zone zone2;
	public final UnitDouble area;
	
	public Leak(Zone zone1, Zone zone2, UnitDouble area) {
		this.zone1 = zone1;
		this.zone2 = zone2;
		this.area = area;
	}
	
	/**
		The zone at the other end of the leak from zone, which must be one of its zones.
	*/
	public Zone otherZone(Zone zone) {
		assert zone == zone1 || zone == zone2;
		return (zone == zone1) ? zone2 : zone1;
	}
	
	/**
		True when the leak connects zone.
	*/
	boolean connects(Zone zone) {
		return zone == zone1 || zone == zone2;
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of IDirectDependent: a leak goes away with either zone
	//----------------------------------------------------------------------------
	
	public void takeDepSnapshot(DepList deps) {
		deps.add(DLink.STRONG, zone1, zone2);
	}
	
	/**
		The zones of a leak are fixed: nothing stands in for them.
	*/
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		replacements.clear();
	}
	
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		return EmptyTask.INSTANCE;
	}
	
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
}
