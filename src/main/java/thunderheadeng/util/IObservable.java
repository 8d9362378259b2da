package thunderheadeng.util;

/** Something that tells its {@link IObserver}s when it changes. */
public interface IObservable {
	/**
	 * @param weak whether the observer is held only weakly, so that it may be collected while
	 * registered; pass false for an observer that nothing else holds
	 */
	void addObserver(IObserver observer, boolean weak);
}
