package eltabex.domain.hvac;

import eltabex.domain.INamed;

/**
 * An HVAC component kept in the model's HVAC list (aircoils, fans, filters). Its FDS parameters
 * are properties keyed by their FDS names (options by lower-case keys).
 */
public interface IHvacObject extends INamed {

	/** The value of property <code>key</code>, null if it is not set. */
	public <T> T getProp(String key);

	public void setProp(String key, Object val);

	/** The description (FDS FYI). */
	public String getDesc();

	public void setDesc(String desc);
}
