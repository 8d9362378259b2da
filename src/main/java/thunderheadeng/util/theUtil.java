package thunderheadeng.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Predicate;

/** General helpers. */
public class theUtil {
	private theUtil() {
	}

	/** Null-safe <code>equals()</code>. */
	public static boolean equal(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** @return whether <code>a</code> and <code>b</code> differ by no more than <code>tol</code> */
	public static boolean eq(double a, double b, double tol) {
		return Math.abs(a - b) <= tol;
	}

	/** @return whether <code>v</code> is within <code>tol</code> of zero */
	public static boolean eq0(double v, double tol) {
		return Math.abs(v) <= tol;
	}

	/** @return whether <code>items</code> holds an item equal to <code>item</code> */
	public static boolean contains(Object item, Object[] items) {
		for (Object o : items)
			if (Objects.equals(o, item))
				return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<? extends T> c, Class<T> type) {
		return c.toArray((T[]) Array.newInstance(type, c.size()));
	}

	public static int[] toIntArray(Collection<Integer> c) {
		int[] a = new int[c.size()];
		int i = 0;
		for (Integer v : c)
			a[i++] = v;
		return a;
	}

	/**
	 * Finds the value mapped to the nearest supertype (class or interface) of <code>cls</code>,
	 * searching the supertypes breadth first; superclasses before interfaces at the same depth.
	 *
	 * @return the value, or null if no supertype is mapped
	 */
	public static <V> V findObjectForClass(Map<?, V> map, Class<?> cls) {
		Deque<Class<?>> todo = new ArrayDeque<>();
		todo.add(cls);
		while (!todo.isEmpty()) {
			Class<?> c = todo.remove();
			V v = map.get(c);
			if (v != null)
				return v;
			if (c.getSuperclass() != null)
				todo.add(c.getSuperclass());
			for (Class<?> i : c.getInterfaces())
				todo.add(i);
		}
		return null;
	}

	/**
	 * Sets a final instance field, for objects that upgrade their state while they are
	 * deserialized. The field is looked up in the object's class and its superclasses.
	 */
	public static void assignFinalField(Object obj, String fieldName, Object val)
			throws NoSuchFieldException, IllegalAccessException {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(fieldName)) {
					f.setAccessible(true);
					f.set(obj, val);
					return;
				}
			}
		}
		throw new NoSuchFieldException(fieldName);
	}

	/** @return a live view of the members of <code>c</code> that are instances of <code>type</code> */
	public static <T> IFilteredCollection<T> filter(Collection<?> c, final Class<T> type) {
		return new FilteredCollection<T>(c, o -> type.isInstance(o));
	}

	/** @return a live view of the members of <code>c</code> that pass <code>pred</code> */
	public static <T> IFilteredCollection<T> filter(Collection<? extends T> c, final Predicate<? super T> pred) {
		return new FilteredCollection<T>(c, o -> pred.test(o));
	}

	/**
	 * @return a live view of the members of <code>c</code> that are instances of <code>type</code>
	 * and pass <code>pred</code>
	 */
	public static <T> IFilteredCollection<T> filter(Collection<?> c, final Class<? super T> type,
			final Predicate<? super T> pred) {
		return new FilteredCollection<T>(c, o -> type.isInstance(o) && pred.test(o));
	}

	private static class FilteredCollection<T> extends AbstractCollection<T> implements IFilteredCollection<T> {
		private final Collection<?> d_src;
		private final Predicate<T> d_pred;

		/** @param pred tests only objects of the member type <code>T</code> */
		FilteredCollection(Collection<?> src, Predicate<T> pred) {
			d_src = src;
			d_pred = pred;
		}

		@Override
		public Iterator<T> iterator() {
			final Iterator<?> it = d_src.iterator();
			return new Iterator<T>() {
				private T d_next;
				private boolean d_ready;

				@Override
				@SuppressWarnings("unchecked")
				public boolean hasNext() {
					while (!d_ready && it.hasNext()) {
						T o = (T) it.next();
						if (d_pred.test(o)) {
							d_next = o;
							d_ready = true;
						}
					}
					return d_ready;
				}

				@Override
				public T next() {
					if (!hasNext())
						throw new NoSuchElementException();
					d_ready = false;
					return d_next;
				}
			};
		}

		@Override
		public int size() {
			int n = 0;
			for (Iterator<T> it = iterator(); it.hasNext(); it.next())
				n++;
			return n;
		}

		@Override
		public boolean isEmpty() {
			return !iterator().hasNext();
		}
	}
}
