/*
 * Hands out shared constant predicates cast to any element type, and combines predicates into one
 * conjunction.
 */
package thunderheadeng.util;

import java.util.function.Predicate;

/** Common predicates. */
public class Predicates {
	private static final Predicate<Object> TRUE = o -> true;
	private static final Predicate<Object> FALSE = o -> false;

	private Predicates() {
	}

	/**
	 * The cast holds because TRUE never looks at its argument.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Predicate<T> alwaysTrue() {
		return (Predicate<T>) TRUE;
	}

	@SuppressWarnings("unchecked")
	public static <T> Predicate<T> alwaysFalse() {
		return (Predicate<T>) FALSE;
	}

	/** @return a predicate that holds when all of <code>preds</code> hold */
	@SafeVarargs
	public static <T> Predicate<T> and(final Predicate<T>... preds) {
		return o -> {
			// Stops at the first failing predicate; with no predicates, every object passes.
			for (Predicate<T> p : preds)
				if (!p.test(o))
					return false;
			return true;
		};
	}
}
