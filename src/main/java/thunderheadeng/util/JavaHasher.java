package thunderheadeng.util;

import java.util.Objects;

/**
 * Says how collections such as {@link ListSet} hash and compare their members. This one uses
 * Java's own <code>equals()</code> and <code>hashCode()</code>; subclasses may define others.
 */
public class JavaHasher {
	public static final JavaHasher INSTANCE = new JavaHasher();

	protected JavaHasher() {
	}

	public int hash(Object o) {
		return Objects.hashCode(o);
	}

	public boolean equal(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
