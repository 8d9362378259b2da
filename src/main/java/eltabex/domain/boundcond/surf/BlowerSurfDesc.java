package eltabex.domain.boundcond.surf;

import thunderheadeng.util.theUtil;

/**
	A surface that blows air (and species, particles) into the domain: a supply vent.
	The rate is given as a positive value into the domain.
*/
public class BlowerSurfDesc extends AOutFlowSurfDesc {
	static final long serialVersionUID = 1L;
	
	public final TempRegulation d_tempReg;
	public final AirFlow d_airFlow;
	
	public BlowerSurfDesc() {
		this(TempRegulation.newDefault(), new AirFlow(), null, IGeometry.DEFAULT);
	}
	
	public BlowerSurfDesc(TempRegulation tempReg, AirFlow airFlow, ParticleInjection partInj, IGeometry geometry) {
		super(partInj, geometry);
		d_tempReg = tempReg;
		d_airFlow = airFlow;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BlowerSurfDesc)) {
			return false;
		} else {
			BlowerSurfDesc other = (BlowerSurfDesc)obj;
			return super.equals(obj)
					&& theUtil.equal(d_tempReg, other.d_tempReg)
					&& theUtil.equal(d_airFlow, other.d_airFlow);
		}
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
