/*
 * Wraps one ZonePath as an immutable duct. Two ducts are equal when theUtil.equal finds their
 * paths equal, and a null path hashes to 0.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import thunderheadeng.util.theUtil;

/**
	A duct carrying air between two pressure zones.
*/
public class AirDuct implements Serializable {
	static final long serialVersionUID = 1L;
	
	public final ZonePath d_ductPath;
	
	public AirDuct(ZonePath ductPath) {
		d_ductPath = ductPath;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof AirDuct && theUtil.equal(d_ductPath, ((AirDuct)obj).d_ductPath);
	}
	
	@Override
	public int hashCode() {
		return (d_ductPath == null) ? 0 : d_ductPath.hashCode();
	}
}
