package thunderheadeng.util;

import java.util.function.Predicate;

/** Common filters for choosers: accept everything, nothing, one object or one type. */
public class Filters {
	private Filters() {
	}

	public static <T> Predicate<T> acceptAll() {
		return Predicates.alwaysTrue();
	}

	/** @return a filter accepting every instance of <code>type</code> */
	public static <T> Predicate<T> acceptAll(final Class<?> type) {
		return o -> type.isInstance(o);
	}

	public static <T> Predicate<T> rejectAll() {
		return Predicates.alwaysFalse();
	}

	/** @return a filter accepting only the object <code>obj</code> itself */
	public static <T> Predicate<T> accept(final T obj) {
		return o -> o == obj;
	}
}
