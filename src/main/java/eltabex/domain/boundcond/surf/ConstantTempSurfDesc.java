/*
 * Describes a surface whose temperature is set by a TempRegulation, on top of AOutFlowSurfDesc's
 * particle injection and geometry. equals adds the regulation to the superclass comparison, and
 * hashCode keeps the class-based superclass hash.
 */
package eltabex.domain.boundcond.surf;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

/**
	A surface held at a temperature or heat flux: a heater or cooler.
*/
public class ConstantTempSurfDesc extends AOutFlowSurfDesc {
	static final long serialVersionUID = 1L;
	
	public final TempRegulation d_tempReg;
	
	/**
		Fixed at 20 C with emissivity 0.9.
	*/
	public ConstantTempSurfDesc() {
		// Starts with no particle injection and the default geometry.
		this(TempRegulation.newFixedTempTR(new UnitDouble(20.0, SI.CELSIUS), 0.9, null, false), null, IGeometry.DEFAULT);
	}
	
	public ConstantTempSurfDesc(TempRegulation tempReg, ParticleInjection partInj, IGeometry geometry) {
		super(partInj, geometry);
		d_tempReg = tempReg;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ConstantTempSurfDesc)) {
			return false;
		} else {
			return super.equals(obj) && theUtil.equal(d_tempReg, ((ConstantTempSurfDesc)obj).d_tempReg);
		}
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
