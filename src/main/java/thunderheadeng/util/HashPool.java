package thunderheadeng.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares equal values: hands back one instance for all values that are <code>equals()</code>.
 */
public class HashPool<T> {
	private final Map<T, T> d_pool = new HashMap<>();

	/** @return the pooled value equal to <code>val</code>, pooling <code>val</code> if it is new */
	public T get(T val) {
		T pooled = d_pool.putIfAbsent(val, val);
		return pooled == null ? val : pooled;
	}
}
