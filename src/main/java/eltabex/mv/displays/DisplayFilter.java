package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import thunderheadeng.util.Predicates;

/**
 * Which objects the model view hides: a filter per type tells which objects of that type stay
 * shown. Listeners are told of each change.
 */
public class DisplayFilter {
	public interface IListener {
		void filterChanged(DisplayFilter src, Class<?> type);
	}

	private final Map<Class<?>, Predicate> d_filters = new LinkedHashMap<Class<?>, Predicate>();
	private final List<IListener> d_listeners = new ArrayList<IListener>();

	public void addListener(IListener l) {
		d_listeners.add(l);
	}

	/** Shows the objects of <code>type</code> only where <code>shown</code> holds. */
	public void registerFilter(Class<?> type, Predicate shown) {
		d_filters.put(type, shown);
		fire(type);
	}

	public void removeFilter(Class<?> type) {
		if (d_filters.remove(type) != null) {
			fire(type);
		}
	}

	/** Hides every object of <code>type</code>. */
	public void filterAllOfType(Class<?> type) {
		registerFilter(type, Predicates.alwaysFalse());
	}

	/** @return true if <code>obj</code> is hidden */
	@SuppressWarnings("unchecked")
	public boolean filter(Object obj) {
		for (Map.Entry<Class<?>, Predicate> e : d_filters.entrySet()) {
			if (e.getKey().isInstance(obj) && !e.getValue().test(obj)) {
				return true;
			}
		}
		return false;
	}

	/** @return true if every object of type <code>c</code> is hidden */
	public boolean isFilteringAllOf(Class<?> c) {
		for (Map.Entry<Class<?>, Predicate> e : d_filters.entrySet()) {
			if (e.getKey().isAssignableFrom(c) && e.getValue() == Predicates.alwaysFalse()) {
				return true;
			}
		}
		return false;
	}

	private void fire(Class<?> type) {
		for (IListener l : new ArrayList<IListener>(d_listeners)) {
			l.filterChanged(this, type);
		}
	}
}
