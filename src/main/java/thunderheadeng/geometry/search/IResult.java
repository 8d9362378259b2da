package thunderheadeng.geometry.search;

/**
 * Receives the objects found by a spatial search, each with how its bounds
 * met the search's test.
 */
public interface IResult<T> {
	public void mark(T obj, Containment contain);
}
