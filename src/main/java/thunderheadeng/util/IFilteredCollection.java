package thunderheadeng.util;

import java.util.Collection;

/**
 * A read-only view of the members of another collection that pass a filter; it follows changes
 * of the source collection.
 *
 * @see theUtil#filter(Collection, java.util.function.Predicate)
 */
public interface IFilteredCollection<T> extends Collection<T> {
}
