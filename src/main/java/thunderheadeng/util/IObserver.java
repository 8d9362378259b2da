package thunderheadeng.util;

/** Told when an {@link IObservable} changes. */
public interface IObserver {
	/** @param data what changed, as the sender describes it */
	void update(IObservable sender, Object data);
}
