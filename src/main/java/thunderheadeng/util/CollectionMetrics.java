package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Counts of the members of a collection by type. */
public class CollectionMetrics {
	private final List<Object> d_items;

	public CollectionMetrics(Collection<?> items) {
		d_items = new ArrayList<Object>(items);
	}

	/** @return how many members are instances of <code>type</code> */
	public int getNum(Class<?> type) {
		int n = 0;
		for (Object o : d_items)
			if (type.isInstance(o))
				n++;
		return n;
	}
}
