package thunderheadeng.geometry.search;

/**
 * A spatial test, such as a box, sphere or ray, that bounds of type <code>T</code>
 * are checked against while searching.
 */
public interface ITest<T> {
	/** Returns how <code>bounds</code> relates to this test. */
	public Containment test(T bounds);
}
