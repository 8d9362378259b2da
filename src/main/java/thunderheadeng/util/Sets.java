package thunderheadeng.util;

import java.util.Collections;
import java.util.HashSet;

/** Set helpers. */
public class Sets {
	private Sets() {
	}

	/** @return a new <code>HashSet</code> holding the given items */
	@SafeVarargs
	public static <T> HashSet<T> fromArrayHS(T... items) {
		HashSet<T> s = new HashSet<>(items.length * 2);
		Collections.addAll(s, items);
		return s;
	}
}
