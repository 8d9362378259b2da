package thunderheadeng.geometry.search;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Search result that collects, in the order found, every object of one type
 * whose bounds at least partly pass the test.
 */
public class CollResult implements IResult<Object> {
	/** The objects collected so far. */
	public final Collection<Object> coll = new LinkedHashSet<Object>();

	private final Class<?> d_type;

	/** Collects objects that are instances of <code>type</code>. */
	public CollResult(Class<?> type) {
		d_type = type;
	}

	public void mark(Object obj, Containment contain) {
		if (contain.positive && d_type.isInstance(obj))
			coll.add(obj);
	}
}
