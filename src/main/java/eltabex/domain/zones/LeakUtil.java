package eltabex.domain.zones;

import java.util.Collection;
import java.util.function.Predicate;

import eltabex.PyroMod;

/**
	Finds the leaks of a model's zones among its bridges.
*/
public class LeakUtil {
	
	private LeakUtil() {
	}
	
	/**
		The leaks that connect zone to any other zone.
	*/
	public static Collection<Leak> getLeaks(PyroMod mod, final Zone zone) {
		return mod.getBridges().flatten(Leak.class, new Predicate<Leak>() {
			public boolean test(Leak leak) {
				return leak.connects(zone);
			}
		});
	}
	
	/**
		The leak between zone1 and zone2, in either direction; null if there is none.
	*/
	public static Leak getLeak(PyroMod mod, final Zone zone1, final Zone zone2) {
		Collection<Leak> leaks = mod.getBridges().flatten(Leak.class, new Predicate<Leak>() {
			public boolean test(Leak leak) {
				return leak.connects(zone1) && leak.connects(zone2);
			}
		});
		return leaks.isEmpty() ? null : leaks.iterator().next();
	}
}
