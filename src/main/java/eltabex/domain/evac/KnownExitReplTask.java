package eltabex.domain.evac;

import java.util.LinkedHashMap;
import java.util.Map;

import eltabex.domain.IPyroObject;

/**
 * Replaces an exit or door in an evacuation record, including the table of known doors with
 * their probabilities: the replacement takes over the probability of the replaced one, added to
 * its own if it is known already; with no replacement the entry is dropped, and an empty table
 * is cleared.
 */
public class KnownExitReplTask extends MultiKeyReplTask {
	private final String d_key;

	/**
	 * @param key the parameter that holds the known doors (a map of exit or door to Double)
	 */
	public KnownExitReplTask(IEvacObj obj, Map<String, Object> props, String key, IPyroObject old, IPyroObject repl) {
		super(obj, props, old, repl);
		d_key = key;
	}

	protected Object replace(String key, Object val) {
		if (!key.equals(d_key) || !(val instanceof Map))
			return super.replace(key, val);
		Map<?, ?> map = (Map<?, ?>)val;
		if (!map.containsKey(d_old)) return val;

		Map<Object, Object> res = new LinkedHashMap<Object, Object>(map);
		Object prob = res.remove(d_old);
		if (d_repl != null) {
			Object known = res.get(d_repl);
			if (known instanceof Double && prob instanceof Double)
				prob = Double.valueOf(((Double)known).doubleValue() + ((Double)prob).doubleValue());
			res.put(d_repl, prob);
		}
		return res.isEmpty() ? null : res;
	}
}
