package thunderheadeng.util;

import java.util.Collection;

/**
 * Reads and writes one property across a selection of objects, as multi-object editors do.
 */
public class PropertyUtil {
	/** Returned by {@link #getProperty} when the objects' values differ. */
	public static final Object NON_UNIFORM = new Object() {
		@Override public String toString() { return "NON_UNIFORM"; }
	};
	/** Returned by {@link #getProperty} when some object does not have the property. */
	public static final Object NOT_SUPPORTED = new Object() {
		@Override public String toString() { return "NOT_SUPPORTED"; }
	};

	private PropertyUtil() {
	}

	/** A property of value type <code>V</code> held by objects of type <code>S</code>. */
	public interface IProp<S, V> {
		/** The type of the objects that have this property. */
		Class<S> getType();

		Object get(S obj);

		void set(S obj, V val);

		/** Whether two values count as the same. */
		boolean equal(V a, V b);
	}

	/** A property whose values are compared with <code>equals()</code> unless overridden. */
	public static abstract class AProp<S, V> implements IProp<S, V> {
		private final Class<S> d_type;

		public AProp(Class<S> type) {
			d_type = type;
		}

		@Override
		public Class<S> getType() {
			return d_type;
		}

		@Override
		public boolean equal(V a, V b) {
			return theUtil.equal(a, b);
		}
	}

	/**
	 * Reads the property from every object (each one is read, even after values differ).
	 *
	 * @return the value shared by all objects, {@link #NON_UNIFORM}, {@link #NOT_SUPPORTED},
	 * or null when there are no objects
	 */
	@SuppressWarnings("unchecked")
	public static <S, V> Object getProperty(IProp<S, V> prop, Collection<?> objs) {
		Object result = null;
		boolean first = true, uniform = true, supported = true;
		for (Object o : objs) {
			if (!prop.getType().isInstance(o)) {
				supported = false;
				continue;
			}
			Object v = prop.get((S) o);
			if (first) {
				result = v;
				first = false;
			} else if (uniform && !prop.equal((V) result, (V) v)) {
				uniform = false;
			}
		}
		if (!supported)
			return NOT_SUPPORTED;
		return uniform ? result : NON_UNIFORM;
	}

	/** Sets the property on every object that has it. */
	@SuppressWarnings("unchecked")
	public static <S, V> void setProperty(IProp<S, V> prop, V val, Collection<?> objs) {
		for (Object o : objs)
			if (prop.getType().isInstance(o))
				prop.set((S) o, val);
	}
}
