package eltabex.domain.geom;

import java.io.Serializable;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.theUtil;

/**
 * How fire spreads over a vent (FDS XYZ and SPREAD_RATE): from a source point, at a rate.
 * Either may be null when not given.
 */
public class FireSpread implements Serializable {
	static final long serialVersionUID = 1L;

	/** The point the fire starts from. */
	public final UnitPoint3D d_source;
	/** The speed at which the fire front moves out from the source. */
	public final UnitDouble d_spreadRate;

	public FireSpread(UnitPoint3D source, UnitDouble spreadRate) {
		d_source = source;
		d_spreadRate = spreadRate;
	}

	public boolean equals(Object o) {
		return o instanceof FireSpread && theUtil.equal(((FireSpread)o).d_source, d_source)
			&& theUtil.equal(((FireSpread)o).d_spreadRate, d_spreadRate);
	}

	public int hashCode() {
		return (d_source == null ? 0 : d_source.hashCode()) * 31
			+ (d_spreadRate == null ? 0 : d_spreadRate.hashCode());
	}
}
