package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Accepts the objects that are instances of any of the given types. */
public class TypeFilter implements Predicate<Object> {
	private final List<Class<?>> d_types;

	public TypeFilter(Collection<? extends Class<?>> types) {
		d_types = new ArrayList<Class<?>>(types);
	}

	@Override
	public boolean test(Object o) {
		for (Class<?> c : d_types)
			if (c.isInstance(o))
				return true;
		return false;
	}
}
