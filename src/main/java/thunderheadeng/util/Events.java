package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The event hub of a model. Objects report being added, removed or changed; the events are
 * grouped into one {@link EventChannel} per object class and delivered as a batch (an
 * <code>Events</code> of its own) to every observer. While updates are paused the events
 * accumulate and are delivered when the last pause ends; otherwise each event is delivered at
 * once. Events fired by an observer during a delivery form the next batch.
 */
public class Events implements IPausable {
	private final List<IEventObserver> d_observers = new ArrayList<>();
	private Map<Class<?>, EventChannel> d_channels = new LinkedHashMap<>();
	private int d_pauses;
	private boolean d_delivering;

	public Events() {
	}

	private Events(Map<Class<?>, EventChannel> channels) {
		d_channels = channels;
	}

	public void addObserver(IEventObserver obs) {
		d_observers.add(obs);
	}

	public void removeObserver(IEventObserver obs) {
		d_observers.remove(obs);
	}

	public void fireAdded(Object obj) {
		channel(obj).added(obj);
		deliver();
	}

	public void fireRemoved(Object obj) {
		channel(obj).removed(obj);
		deliver();
	}

	/** @param evts the ids of the changes; {@link EventChannel#EVT_GENERAL} when none are given */
	public void fireChanged(Object obj, Object... evts) {
		channel(obj).changed(obj, evts.length == 0 ? new Object[] { EventChannel.EVT_GENERAL } : evts);
		deliver();
	}

	@Override
	public void pauseUpdates() {
		d_pauses++;
	}

	@Override
	public void resumeUpdates() {
		if (d_pauses > 0 && --d_pauses == 0)
			deliver();
	}

	/**
	 * @param excluded types whose objects are left out
	 * @return the events of all objects of <code>type</code>
	 */
	@SuppressWarnings("unchecked")
	public <T> IEventRecord<T> getEvents(Class<T> type, Class<?>... excluded) {
		EventChannel all = new EventChannel(type);
		for (EventChannel c : getAffectedChannels(type, excluded))
			all.addAll(c);
		return (IEventRecord<T>) (IEventRecord<?>) all;
	}

	/**
	 * @param excluded types whose channels are left out
	 * @return the channels with events, of the classes that are <code>type</code> or its subtypes
	 */
	public Collection<EventChannel> getAffectedChannels(Class<?> type, Class<?>... excluded) {
		List<EventChannel> found = new ArrayList<>();
		for (EventChannel c : d_channels.values())
			if (c.isModified() && type.isAssignableFrom(c.getObjectType()) && !isAnyOf(c.getObjectType(), excluded))
				found.add(c);
		return found;
	}

	private static boolean isAnyOf(Class<?> cls, Class<?>[] types) {
		for (Class<?> t : types)
			if (t.isAssignableFrom(cls))
				return true;
		return false;
	}

	private EventChannel channel(Object obj) {
		EventChannel c = d_channels.get(obj.getClass());
		if (c == null) {
			c = new EventChannel(obj.getClass());
			d_channels.put(obj.getClass(), c);
		}
		return c;
	}

	private void deliver() {
		if (d_pauses > 0 || d_delivering)
			return;
		d_delivering = true;
		try {
			while (!d_channels.isEmpty()) {
				Events batch = new Events(d_channels);
				d_channels = new LinkedHashMap<>();
				if (batch.getAffectedChannels(Object.class).isEmpty())
					continue;
				for (IEventObserver obs : new ArrayList<>(d_observers))
					obs.update(batch);
			}
		} finally {
			d_delivering = false;
		}
	}
}
