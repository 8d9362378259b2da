package eltabex.domain.boundcond.surf;

import thunderheadeng.util.theUtil;

/**
	Base of the surface descriptions that can emit particles and have a solid geometry.
*/
public abstract class AOutFlowSurfDesc implements ISurfDesc {
	static final long serialVersionUID = 1L;
	
	/**
		Emitted particles; null when the surface emits none.
	*/
	public final ParticleInjection d_partInj;
	
	public final IGeometry d_geometry;
	
	protected AOutFlowSurfDesc(ParticleInjection partInj, IGeometry geometry) {
		d_partInj = partInj;
		d_geometry = geometry;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AOutFlowSurfDesc)) {
			return false;
		} else {
			AOutFlowSurfDesc other = (AOutFlowSurfDesc)obj;
			return theUtil.equal(d_partInj, other.d_partInj) && theUtil.equal(d_geometry, other.d_geometry);
		}
	}
	
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
