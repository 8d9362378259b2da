package thunderheadeng.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A fixed snapshot of a collection, optionally sorted, with fast positional access and a fast
 * (identity) index lookup. Build a new one when the source changes.
 */
public class SortCache<T> extends AbstractList<T> {
	private final List<T> d_items;
	private Map<Object, Integer> d_index;

	public SortCache(Collection<? extends T> items) {
		this(items, null);
	}

	/** @param order the sort order, or null to keep the collection's own order */
	public SortCache(Collection<? extends T> items, Comparator<? super T> order) {
		d_items = new ArrayList<>(items);
		if (order != null)
			Collections.sort(d_items, order);
	}

	@Override public T get(int i) { return d_items.get(i); }
	@Override public int size() { return d_items.size(); }

	/** @return the position of the very object <code>o</code>, or -1 */
	@Override
	public int indexOf(Object o) {
		if (d_index == null) {
			d_index = new IdentityHashMap<>(d_items.size() * 2);
			for (int i = d_items.size() - 1; i >= 0; i--)
				d_index.put(d_items.get(i), i);
		}
		Integer ix = d_index.get(o);
		return ix == null ? -1 : ix;
	}
}
