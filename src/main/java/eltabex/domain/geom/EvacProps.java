package eltabex.domain.geom;

import java.io.Serializable;

import eltabex.domain.Grid;

/**
 * The evacuation settings of an FDS object (EVACUATION and MESH_ID): whether the object belongs
 * to the evacuation calculation, and the evacuation mesh it is limited to (null for all).
 */
public final class EvacProps implements Serializable {
	static final long serialVersionUID = 1L;

	/** Not an evacuation object; limited to no mesh. */
	public static final EvacProps DEFAULT = new EvacProps(false, null);

	public final boolean evacuation;
	public final Grid mesh;

	private EvacProps(boolean evacuation, Grid mesh) {
		this.evacuation = evacuation;
		this.mesh = mesh;
	}

	/** Returns the settings with the given values. */
	public static EvacProps get(boolean evacuation, Grid mesh) {
		if (!evacuation && mesh == null)
			return DEFAULT;
		return new EvacProps(evacuation, mesh);
	}

	/** Settings are equal when they name the same mesh object. */
	public boolean equals(Object o) {
		return o instanceof EvacProps && ((EvacProps)o).evacuation == evacuation
			&& ((EvacProps)o).mesh == mesh;
	}

	public int hashCode() {
		return System.identityHashCode(mesh) * 2 + (evacuation ? 1 : 0);
	}

	private Object readResolve() {
		return get(evacuation, mesh);
	}
}
