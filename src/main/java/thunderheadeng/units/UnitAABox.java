package thunderheadeng.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import thunderheadeng.geometry.AABox;

/** An axis-aligned box whose corners have units, such as an FDS <code>XB</code>. Immutable. */
public final class UnitAABox implements Serializable {
	private static final long serialVersionUID = 1L;

	private final UnitPoint3D d_min, d_max;

	public UnitAABox(UnitPoint3D min, UnitPoint3D max) {
		if (min == null || max == null)
			throw new NullPointerException("corner");
		d_min = min;
		d_max = max;
	}

	/** @param unit the unit in which <code>box</code>'s coordinates are given */
	public UnitAABox(AABox box, Unit<?> unit) {
		this(new UnitPoint3D(box.getMin(), unit), new UnitPoint3D(box.getMax(), unit));
	}

	/** @return the corner with the smallest coordinates */
	public UnitPoint3D getMin() {
		return d_min;
	}

	/** @return the corner with the largest coordinates */
	public UnitPoint3D getMax() {
		return d_max;
	}
}
