package eltabex.domain.boundcond.mat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;
import thunderheadeng.util.theUtil;

/**
	What a material reaction yields: residue materials and gas species with their yield fractions,
	and the heat of the reaction (negative when exothermic). The products are weak references: a deleted
	product is left out.
*/
public class ReacByproducts implements IDirectDependent, Serializable {
	static final long serialVersionUID = 1L;
	
	/**
		One product and its yield fraction; the product is a {@link Material} or an {@link ExSpec}.
	*/
	public static class Residue implements Serializable {
		static final long serialVersionUID = 1L;
		
		public final double d_fraction;
		public final NamedPyroObject d_type;
		
		public Residue(double fraction, NamedPyroObject type) {
			d_fraction = fraction;
			d_type = type;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Residue)) {
				return false;
			} else {
				Residue other = (Residue)obj;
				return d_fraction == other.d_fraction && d_type == other.d_type;
			}
		}
		
		@Override
		public int hashCode() {
			return Double.hashCode(d_fraction);
		}
	}
	
	private final List<Residue> d_residues;
	
	/**
		Heat of reaction or of vaporization; null when not given.
	*/
	public final UnitDouble d_heat;
	
	/**
		No products and no heat.
	*/
	public ReacByproducts() {
		this(new ArrayList<Double>(0), new ArrayList<Material>(0), new ArrayList<Double>(0), new ArrayList<ExSpec>(0), null);
	}
	
	/**
		@param matFracs yield fractions of mats, in the same order
		@param exSpecFracs yield fractions of exSpecs, in the same order
	*/
	public ReacByproducts(List<Double> matFracs, List<Material> mats, List<Double> exSpecFracs, List<ExSpec> exSpecs, UnitDouble heat) {
		d_residues = new ArrayList<Residue>(mats.size() + exSpecs.size());
		for (int i = 0; i < mats.size(); i++) {
			d_residues.add(new Residue(matFracs.get(i).doubleValue(), mats.get(i)));
		}
		for (int i = 0; i < exSpecs.size(); i++) {
			d_residues.add(new Residue(exSpecFracs.get(i).doubleValue(), exSpecs.get(i)));
		}
		d_heat = heat;
	}
	
	/**
		Residue materials first, then species; not modifiable.
	*/
	public Collection<Residue> getResidues() {
		return Collections.unmodifiableList(d_residues);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ReacByproducts)) {
			return false;
		} else {
			ReacByproducts other = (ReacByproducts)obj;
			return d_residues.equals(other.d_residues) && theUtil.equal(d_heat, other.d_heat);
		}
	}
	
	@Override
	public int hashCode() {
		return d_residues.size();
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of IDirectDependent
	//----------------------------------------------------------------------------
	
	public void takeDepSnapshot(DepList deps) {
		for (Residue residue : d_residues) {
			deps.add(DLink.WEAK, residue.d_type);
		}
	}
	
	/**
		A material stands in for a material, a species for a species.
	*/
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		Util.removeAllNotOfType(replacements, (oldObj instanceof Material) ? Material.class : ExSpec.class);
	}
	
	/**
		Replaces the product old by repl (adding up the fractions when repl already is a product),
		or leaves it out when repl is null.
	*/
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		boolean found = false;
		double fraction = 0.0;
		for (Residue residue : d_residues) {
			if (residue.d_type == old) {
				found = true;
			}
			if (residue.d_type == old || (repl != null && residue.d_type == repl)) {
				fraction += residue.d_fraction;
			}
		}
		if (!found) {
			return EmptyTask.INSTANCE;
		}
		final List<Residue> before = new ArrayList<Residue>(d_residues);
		final List<Residue> after = new ArrayList<Residue>(before.size());
		boolean placed = false;
		for (Residue residue : before) {
			if (residue.d_type == old || (repl != null && residue.d_type == repl)) {
				if (repl != null && !placed) {
					after.add(new Residue(fraction, (NamedPyroObject)repl));
					placed = true;
				}
			} else {
				after.add(residue);
			}
		}
		return new AUndoableTask() {
			public void run() {
				d_residues.clear();
				d_residues.addAll(after);
			}
			
			public void undo() {
				d_residues.clear();
				d_residues.addAll(before);
			}
		};
	}
	
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
}
