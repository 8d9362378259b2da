package thunderheadeng.util;

/**
 * Something that holds typed properties, each keyed by its {@link Prop} object.
 */
public interface IPropertySet {
	/** A property key; its identity is the key, and it knows the value of an unset property. */
	public static class Prop<T> {
		private final T d_def;

		public Prop(T def) {
			d_def = def;
		}

		public T getDefault() {
			return d_def;
		}
	}

	<T> void set(Prop<T> prop, T val);

	<T> void remove(Prop<T> prop);

	/** @return the value, or the property's default when unset */
	<T> T get(Prop<T> prop);
}
