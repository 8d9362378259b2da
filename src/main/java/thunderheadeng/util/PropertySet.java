/*
 * Stores a value per property, keyed by identity, falling back to the property's default.
 */
package thunderheadeng.util;

import java.util.IdentityHashMap;
import java.util.Map;

/** A plain {@link IPropertySet} held in a map. */
public class PropertySet implements IPropertySet {
	private final Map<Prop<?>, Object> d_vals = new IdentityHashMap<>();

	@Override
	public <T> void set(Prop<T> prop, T val) {
		d_vals.put(prop, val);
	}

	@Override
	public <T> void remove(Prop<T> prop) {
		d_vals.remove(prop);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(Prop<T> prop) {
		// containsKey keeps a stored null apart from an unset property, which gets the default.
		return d_vals.containsKey(prop) ? (T) d_vals.get(prop) : prop.getDefault();
	}
}
