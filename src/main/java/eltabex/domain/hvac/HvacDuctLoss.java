package eltabex.domain.hvac;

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
import thunderheadeng.util.theUtil;

/**
 * The flow losses at a node between two of its ducts: from <code>duct1</code> into
 * <code>duct2</code> (forward) and back. Losses are kept with the model's bridges and go away with
 * their node or either duct.
 */
public class HvacDuctLoss extends APyroObject implements IDirectDependent {
	static final long serialVersionUID = 1L;

	public final HvacNode node;
	public final HvacDuct duct1;
	public final HvacDuct duct2;
	public final UnitDouble fwdLoss;
	public final UnitDouble revLoss;

	public HvacDuctLoss(HvacNode node, HvacDuct duct1, HvacDuct duct2, UnitDouble fwdLoss, UnitDouble revLoss) {
		this.node = node;
		this.duct1 = duct1;
		this.duct2 = duct2;
		this.fwdLoss = fwdLoss;
		this.revLoss = revLoss;
	}

	/** Equal losses are between the same node and ducts, of the same values. */
	public boolean equals(Object o) {
		if (!(o instanceof HvacDuctLoss)) return false;
		HvacDuctLoss l = (HvacDuctLoss)o;
		return l.node == node && l.duct1 == duct1 && l.duct2 == duct2
			&& theUtil.equal(l.fwdLoss, fwdLoss) && theUtil.equal(l.revLoss, revLoss);
	}

	public int hashCode() {
		return (System.identityHashCode(node) * 31 + System.identityHashCode(duct1)) * 31
			+ System.identityHashCode(duct2);
	}

	public void takeDepSnapshot(DepList deps) {
		deps.add(DLink.STRONG, node, duct1, duct2);
	}

	/** The node and ducts of a loss are fixed: nothing stands in for them. */
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> repls) {
		repls.clear();
	}

	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		return EmptyTask.INSTANCE;
	}

	public Task taskUpdateDep(IPyroObject dep, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
}
