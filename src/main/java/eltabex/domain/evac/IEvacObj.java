package eltabex.domain.evac;

import eltabex.domain.INamed;

/**
 * A record of FDS+Evac (EVAC, EXIT, DOOR, ENTR, CORR, EVSS, EVHO, PERS). Its parameters are
 * properties keyed by their FDS names; references to other records or meshes are held as the
 * model objects themselves.
 */
public interface IEvacObj extends INamed {

	/** The value of parameter <code>id</code>, null if not given. */
	public Object getProp(String id);

	public void setProp(String id, Object val);
}
