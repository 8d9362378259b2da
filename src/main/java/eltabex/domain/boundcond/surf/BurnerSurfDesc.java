/*
 * Describes a burner by its heat release and temperature regulation, added to the particle
 * injection and geometry kept by AOutFlowSurfDesc. Equality also requires the superclass fields to
 * match. The hash is the superclass's, which depends on the class alone.
 */
package eltabex.domain.boundcond.surf;

import org.jscience.physics.units.SI;

import eltabex.domain.TimeFunction;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	A surface that releases heat at a given rate (a burner).
*/
public class BurnerSurfDesc extends AOutFlowSurfDesc {
	static final long serialVersionUID = 1L;
	
	public final HeatRelease d_heatRelease;
	public final TempRegulation d_temperature;
	
	/**
		A burner of 1000 kW/m2.
	*/
	public BurnerSurfDesc() {
		// The extinction coefficient is copied from a newly built default HeatRelease, so it
		// always matches that default. The null argument means no particles are injected.
		this(new HeatRelease(
					new HeatRelease.HRRType(new UnitDouble(1000.0, SI.KILO(SI.WATT).divide(SI.METER.pow(2))), TimeFunction.newDefault()),
					new HeatRelease().d_extingCoeff),
				null, TempRegulation.newDefault(), IGeometry.DEFAULT);
	}
	
	public BurnerSurfDesc(HeatRelease heatRelease, ParticleInjection partInj, TempRegulation temperature, IGeometry geometry) {
		super(partInj, geometry);
		d_heatRelease = heatRelease;
		d_temperature = temperature;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BurnerSurfDesc)) {
			return false;
		} else {
			BurnerSurfDesc other = (BurnerSurfDesc)obj;
			return super.equals(obj)
					&& theUtil.equal(d_heatRelease, other.d_heatRelease)
					&& theUtil.equal(d_temperature, other.d_temperature);
		}
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
