/*
 * Wraps one ZonePath as an immutable leak surface. Equality compares the paths with theUtil.equal,
 * and a null path hashes to 0.
 */
package eltabex.domain.boundcond.surf;

import thunderheadeng.util.theUtil;

/**
	Surface through which air leaks between two pressure zones.
*/
public class LeakSurfDesc implements ISurfDesc {
	static final long serialVersionUID = 1L;
	
	public final ZonePath d_leak;
	
	public LeakSurfDesc(ZonePath leak) {
		d_leak = leak;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof LeakSurfDesc && theUtil.equal(d_leak, ((LeakSurfDesc)obj).d_leak);
	}
	
	@Override
	public int hashCode() {
		return (d_leak == null) ? 0 : d_leak.hashCode();
	}
}
