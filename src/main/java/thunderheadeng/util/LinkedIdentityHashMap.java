/*
 * Wraps each key in a Key that hashes with System.identityHashCode and compares with ==, and
 * stores these wrapped keys in a LinkedHashMap, which keeps insertion order. Every lookup, put and
 * remove builds a fresh wrapper for its argument. The entry set unwraps keys while iterating, and
 * its entries write value changes back to the backing map.
 */
package thunderheadeng.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that compares its keys by identity (like <code>IdentityHashMap</code>) and iterates
 * in insertion order (like <code>LinkedHashMap</code>).
 */
public class LinkedIdentityHashMap<K, V> extends AbstractMap<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<Key<K>, V> d_map;

	public LinkedIdentityHashMap() {
		d_map = new LinkedHashMap<>();
	}

	public LinkedIdentityHashMap(int capacity) {
		d_map = new LinkedHashMap<>(capacity);
	}

	public LinkedIdentityHashMap(Map<? extends K, ? extends V> m) {
		this(m.size());
		// putAll goes through put, so each copied key is wrapped.
		putAll(m);
	}

	@Override public int size() { return d_map.size(); }
	@Override public boolean containsKey(Object k) { return d_map.containsKey(new Key<>(k)); }
	@Override public V get(Object k) { return d_map.get(new Key<>(k)); }
	@Override public V put(K k, V v) { return d_map.put(new Key<>(k), v); }
	@Override public V remove(Object k) { return d_map.remove(new Key<>(k)); }
	@Override public void clear() { d_map.clear(); }

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override public int size() { return d_map.size(); }

			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<Map.Entry<Key<K>, V>> it = d_map.entrySet().iterator();
				return new Iterator<Map.Entry<K, V>>() {
					@Override public boolean hasNext() { return it.hasNext(); }
					// Removal through the iterator deletes the entry from the backing map.
					@Override public void remove() { it.remove(); }

					@Override
					public Map.Entry<K, V> next() {
						final Map.Entry<Key<K>, V> e = it.next();
						// The returned entry is a copy, so setValue updates both the copy and the
						// backing entry and returns the backing entry's old value.
						return new AbstractMap.SimpleEntry<K, V>(e.getKey().obj, e.getValue()) {
							private static final long serialVersionUID = 1L;

							@Override
							public V setValue(V v) {
								super.setValue(v);
								return e.setValue(v);
							}
						};
					}
				};
			}
		};
	}

	/** Wraps a key so that it hashes and compares by identity. */
	private static final class Key<K> implements Serializable {
		private static final long serialVersionUID = 1L;
		final K obj;

		/**
		 * Takes Object so that get, containsKey and remove can wrap their Object arguments; the
		 * stored key is only hashed, compared with == and handed back by entrySet.
		 */
		Key(Object obj) {
			@SuppressWarnings("unchecked")
			K k = (K) obj;
			this.obj = k;
		}

		// not cached: identity hash codes differ after deserialization
		@Override public int hashCode() { return System.identityHashCode(obj); }
		/**
		 * Two wrappers are equal only when they hold the same instance. A null key also works:
		 * identityHashCode(null) is 0, and null == null.
		 */
		@Override public boolean equals(Object o) { return o instanceof Key && ((Key<?>) o).obj == obj; }
	}
}
