package thunderheadeng.util;

/** Receives the batches of model events that {@link Events} delivers. */
public interface IEventObserver {
	/** @param events the batch; read it during this call only */
	void update(Events events);
}
