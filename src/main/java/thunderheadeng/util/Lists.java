package thunderheadeng.util;

import java.util.ArrayList;
import java.util.List;

/** List helpers. */
public class Lists {
	private Lists() {
	}

	/** @return a new modifiable list holding <code>val</code> <code>n</code> times */
	public static <T> List<T> filled(int n, T val) {
		List<T> l = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			l.add(val);
		return l;
	}
}
