package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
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
	Composition of a layered surface: its material layers (front first), the initial inner temperature
	and its ramp, the backing and where the layers divide. The materials of the layers are weak references:
	a deleted material leaves its layers, and a layer left without material goes away.
*/
public class SurfComposition implements IDirectDependent, Serializable {
	static final long serialVersionUID = 1L;
	
	/** Initial inner temperature (FDS TMP_INNER); null means ambient. */
	public final UnitDouble d_initInnerTemp;
	
	/** Ramp of the inner temperature. */
	public final TimeFunction d_tempRamp;
	
	public final Backing d_backing;
	
	/** Number of layers on the front side of a two sided obstruction (FDS LAYER_DIVIDE); null when not given. */
	public final Double d_layerDivide;
	
	private final ArrayList<SurfLayer> d_layerList;
	
	/** The layers, front first; not modifiable. */
	public final List<SurfLayer> d_layers;
	
	/**
		No layers, ambient inner temperature, backed by a void at ambient temperature (FDS's default backing).
	*/
	public SurfComposition() {
		this(null, TimeFunction.newDefault(), new Backing.AirGap(null), null, new ArrayList<SurfLayer>(0));
	}
	
	public SurfComposition(UnitDouble initInnerTemp, TimeFunction tempRamp, Backing backing, Double layerDivide, List<SurfLayer> layers) {
		d_initInnerTemp = initInnerTemp;
		d_tempRamp = tempRamp;
		d_backing = backing;
		d_layerDivide = layerDivide;
		d_layerList = new ArrayList<SurfLayer>(layers);
		d_layers = Collections.unmodifiableList(d_layerList);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SurfComposition)) {
			return false;
		} else {
			SurfComposition other = (SurfComposition)obj;
			return theUtil.equal(d_initInnerTemp, other.d_initInnerTemp)
					&& theUtil.equal(d_tempRamp, other.d_tempRamp)
					&& theUtil.equal(d_backing, other.d_backing)
					&& theUtil.equal(d_layerDivide, other.d_layerDivide)
					&& d_layers.equals(other.d_layers);
		}
	}
	
	@Override
	public int hashCode() {
		return d_layers.size();
	}
	
	//----------------------------------------------------------------------------
	//	Implementation of IDirectDependent
	//----------------------------------------------------------------------------
	
	public void takeDepSnapshot(DepList deps) {
		for (SurfLayer layer : d_layerList) {
			for (SurfLayer.SurfComponent comp : layer.d_components) {
				deps.add(DLink.WEAK, comp.d_material);
			}
		}
	}
	
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		Util.removeAllNotOfType(replacements, Material.class);
	}
	
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		final List<SurfLayer> before = new ArrayList<SurfLayer>(d_layerList);
		final List<SurfLayer> after = new ArrayList<SurfLayer>(before.size());
		boolean changed = false;
		for (SurfLayer layer : before) {
			SurfLayer newLayer = layer.replaced(old, (Material)repl);
			if (newLayer == layer) {
				after.add(layer);
			} else {
				changed = true;
				if (!newLayer.d_components.isEmpty()) {
					after.add(newLayer);
				}
			}
		}
		if (!changed) {
			return EmptyTask.INSTANCE;
		}
		return new AUndoableTask() {
			public void run() {
				d_layerList.clear();
				d_layerList.addAll(after);
			}
			
			public void undo() {
				d_layerList.clear();
				d_layerList.addAll(before);
			}
		};
	}
	
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> events) {
		return EmptyTask.INSTANCE;
	}
	
	/**
		One layer: its thickness and the materials it is made of.
	*/
	public static class SurfLayer implements Serializable {
		static final long serialVersionUID = 1L;
		
		public final UnitDouble d_thickness;
		
		private final List<SurfComponent> d_components;
		
		public SurfLayer(UnitDouble thickness, Collection<SurfComponent> components) {
			d_thickness = thickness;
			d_components = new ArrayList<SurfComponent>(components);
		}
		
		/**
			The materials of the layer with their mass fractions; not modifiable.
		*/
		public Collection<SurfComponent> getComponents() {
			return Collections.unmodifiableList(d_components);
		}
		
		/**
			This layer with old replaced by repl in its place (the mass fractions add up when the layer
			already has repl), or left out when repl is null; this layer itself when it does not hold old.
		*/
		private SurfLayer replaced(IPyroObject old, Material repl) {
			boolean found = false;
			double fraction = 0.0;
			for (SurfComponent comp : d_components) {
				if (comp.d_material == old) {
					found = true;
				}
				if (comp.d_material == old || (repl != null && comp.d_material == repl)) {
					fraction += comp.d_massFraction;
				}
			}
			if (!found) {
				return this;
			}
			List<SurfComponent> comps = new ArrayList<SurfComponent>(d_components.size());
			boolean placed = false;
			for (SurfComponent comp : d_components) {
				if (comp.d_material == old || (repl != null && comp.d_material == repl)) {
					if (repl != null && !placed) {
						comps.add(new SurfComponent(fraction, repl));
						placed = true;
					}
				} else {
					comps.add(comp);
				}
			}
			return new SurfLayer(d_thickness, comps);
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof SurfLayer)) {
				return false;
			} else {
				SurfLayer other = (SurfLayer)obj;
				return theUtil.equal(d_thickness, other.d_thickness) && d_components.equals(other.d_components);
			}
		}
		
		@Override
		public int hashCode() {
			return d_components.size();
		}
		
		/**
			A material and its mass fraction in a layer.
		*/
		public static class SurfComponent implements Serializable {
			static final long serialVersionUID = 1L;
			
			public final double d_massFraction;
			public final Material d_material;
			
			public SurfComponent(double massFraction, Material material) {
				d_massFraction = massFraction;
				d_material = material;
			}
			
			@Override
			public boolean equals(Object obj) {
				if (!(obj instanceof SurfComponent)) {
					return false;
				} else {
					SurfComponent other = (SurfComponent)obj;
					return d_massFraction == other.d_massFraction && d_material == other.d_material;
				}
			}
			
			@Override
			public int hashCode() {
				return Double.hashCode(d_massFraction);
			}
		}
	}
}
