package eltabex.domain.evac;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.AUndoableTask;

/**
 * Makes every parameter of an evacuation record that references an object reference its
 * replacement instead (none if the replacement is null).
 */
public class MultiKeyReplTask extends AUndoableTask {
	private final IEvacObj d_obj;
	private final Map<String, Object> d_props;
	protected final IPyroObject d_old;
	protected final IPyroObject d_repl;
	/** The parameters changed by the last run, with their values before it. */
	private Map<String, Object> d_before;

	/**
	 * @param props the record's parameters, as it holds them; they are changed through the record
	 */
	public MultiKeyReplTask(IEvacObj obj, Map<String, Object> props, IPyroObject old, IPyroObject repl) {
		d_obj = obj;
		d_props = props;
		d_old = old;
		d_repl = repl;
	}

	public void run() {
		d_before = new LinkedHashMap<String, Object>();
		PyroMod model = d_obj.getDomain();
		if (model != null) model.pauseUpdates();
		for (String key : new ArrayList<String>(d_props.keySet())) {
			Object val = d_props.get(key);
			Object newVal = replace(key, val);
			if (newVal != val) {
				d_before.put(key, val);
				d_obj.setProp(key, newVal);
			}
		}
		if (model != null) model.resumeUpdates();
	}

	public void undo() {
		PyroMod model = d_obj.getDomain();
		if (model != null) model.pauseUpdates();
		for (Map.Entry<String, Object> e : d_before.entrySet())
			d_obj.setProp(e.getKey(), e.getValue());
		if (model != null) model.resumeUpdates();
	}

	/** Returns the value of parameter <code>key</code> after the replacement; <code>val</code> itself if it does not change. */
	protected Object replace(String key, Object val) {
		return val == d_old ? d_repl : val;
	}
}
