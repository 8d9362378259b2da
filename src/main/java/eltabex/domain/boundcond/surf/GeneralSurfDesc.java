/*
 * Combines temperature regulation, species injection, heat release and air flow with
 * AOutFlowSurfDesc's particle injection and geometry. Two instances are equal only when the
 * superclass fields and all four own fields match. The hash comes from the superclass and depends
 * only on the class, so all instances of exactly this class hash alike.
 */
package eltabex.domain.boundcond.surf;

import thunderheadeng.util.theUtil;

/**
	A surface combining air flow, temperature, heat release and species and particle injection.
*/
public class GeneralSurfDesc extends AOutFlowSurfDesc {
	static final long serialVersionUID = 1L;
	
	public final TempRegulation d_tempReg;
	
	/** Injected species; null when none. */
	public final SpecInjList d_specInj;
	
	public final HeatRelease d_heatRelease;
	public final AirFlow d_airflow;
	
	public GeneralSurfDesc() {
		// Defaults to no particle or species injection, plus a default heat release and air flow.
		this(TempRegulation.newDefault(), null, null, new HeatRelease(), new AirFlow(), IGeometry.DEFAULT);
	}
	
	public GeneralSurfDesc(TempRegulation tempReg, ParticleInjection partInj, SpecInjList specInj,
			HeatRelease heatRelease, AirFlow airflow, IGeometry geometry) {
		super(partInj, geometry);
		d_tempReg = tempReg;
		d_specInj = specInj;
		d_heatRelease = heatRelease;
		d_airflow = airflow;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GeneralSurfDesc)) {
			return false;
		} else {
			GeneralSurfDesc other = (GeneralSurfDesc)obj;
			return super.equals(obj)
					&& theUtil.equal(d_tempReg, other.d_tempReg)
					&& theUtil.equal(d_specInj, other.d_specInj)
					&& theUtil.equal(d_heatRelease, other.d_heatRelease)
					&& theUtil.equal(d_airflow, other.d_airflow);
		}
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
