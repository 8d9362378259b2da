/*
 * Keeps its members as the keys of a LinkedIdentityHashMap, viewed as a set through
 * Collections.newSetFromMap; each overridden method forwards to that view, and AbstractSet builds
 * the rest from them.
 */
package thunderheadeng.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that compares its members by identity and iterates in insertion order.
 */
public class LinkedIdentityHashSet<E> extends AbstractSet<E> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Set<E> d_set;

	public LinkedIdentityHashSet() {
		// newSetFromMap needs an empty map, so each constructor makes a fresh one.
		d_set = Collections.newSetFromMap(new LinkedIdentityHashMap<E, Boolean>());
	}

	public LinkedIdentityHashSet(int capacity) {
		d_set = Collections.newSetFromMap(new LinkedIdentityHashMap<E, Boolean>(capacity));
	}

	public LinkedIdentityHashSet(Collection<? extends E> c) {
		// Sizes the map for the source's count before addAll adds each member through add.
		this(c.size());
		addAll(c);
	}

	@Override public Iterator<E> iterator() { return d_set.iterator(); }
	@Override public int size() { return d_set.size(); }
	@Override public boolean contains(Object o) { return d_set.contains(o); }
	@Override public boolean add(E e) { return d_set.add(e); }
	@Override public boolean remove(Object o) { return d_set.remove(o); }
	@Override public void clear() { d_set.clear(); }
}
