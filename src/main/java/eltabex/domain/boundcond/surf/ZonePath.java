package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.zones.Zone;
import eltabex.util.Util;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
	A path between two pressure zones, through which a surface leaks (FDS LEAK_PATH).
	Either zone may be null while the path is being chosen, or after its zone was deleted.
*/
public class ZonePath implements IDirectDependent, Serializable {
	static final long serialVersionUID = 1L;
	
	private Zone d_zone1;
	private Zone d_zone2;
	
	public ZonePath(Zone zone1, Zone zone2) {
		d_zone1 = zone1;
		d_zone2 = zone2;
	}
	
	/**
		The two zones, in the order given.
	*/
	public Zone[] getZones() {
		return new Zone[] {d_zone1, d_zone2};
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ZonePath)) {
			return false;
		} else {
			ZonePath other = (ZonePath)obj;
			return d_zone1 == other.d_zone1 && d_zone2 == other.d_zone2;
		}
	}
	
	@Override
	public int hashCode() {
		return System.identityHashCode(d_zone1) ^ System.identityHashCode(d_zone2);
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of IDirectDependent: the zones are weak references
	//----------------------------------------------------------------------------
	
	public void takeDepSnapshot(DepList deps) {
		deps.add(DLink.WEAK, d_zone1, d_zone2);
	}
	
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		Util.removeAllNotOfType(replacements, Zone.class);
	}
	
	public Task taskReplaceDep(final IPyroObject old, IPyroObject repl) {
		if (old != d_zone1 && old != d_zone2) {
			return EmptyTask.INSTANCE;
		}
		final Zone[] before = getZones();
		final Zone zone = (Zone)repl;
		return new AUndoableTask() {
			public void run() {
				if (before[0] == old) {
					d_zone1 = zone;
				}
				if (before[1] == old) {
					d_zone2 = zone;
				}
			}
			
			public void undo() {
				d_zone1 = before[0];
				d_zone2 = before[1];
			}
		};
	}
	
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
}
