/*
 * Checks how Events notifies observers. The constructor registers one observer that stores, at
 * each update, the record filtered to Shape. Each test then fires events, directly or between
 * pauseUpdates and resumeUpdates, and inspects those stored batches.
 */
package thunderheadeng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EventsTest {
	private static class Shape { }
	private static class Box extends Shape { }

	private final Events d_events = new Events();
	/**
	 * Holds one entry per update call, so its size counts notifications.
	 */
	private final List<IEventRecord<Shape>> d_batches = new ArrayList<>();

	public EventsTest() {
		d_events.addObserver(new IEventObserver() {
			@Override
			public void update(Events events) {
				d_batches.add(events.getEvents(Shape.class));
			}
		});
	}

	@Test
	public void observerReceivesChangeWithItsId() {
		Shape s = new Shape();
		d_events.fireChanged(s, "COLOR");
		assertEquals(1, d_batches.size());
		assertTrue(d_batches.get(0).isChanged(s));
		assertTrue(d_batches.get(0).containsChange("COLOR"));
	}

	@Test
	public void pausedEventsArriveAsOneBatchOnResume() {
		Shape a = new Shape(), b = new Box();
		d_events.pauseUpdates();
		d_events.fireAdded(a);
		d_events.fireChanged(b);
		// No update is sent while updates are paused.
		assertTrue(d_batches.isEmpty());
		d_events.resumeUpdates();
		assertEquals(1, d_batches.size());
		assertEquals(Collections.singleton(a), d_batches.get(0).getAddedObjs());
		// b's change was fired without an id, so it is reported under EVT_GENERAL.
		assertTrue(d_batches.get(0).containsChange(EventChannel.EVT_GENERAL));
	}

	@Test
	public void excludedTypesAreLeftOut() {
		d_events.addObserver(new IEventObserver() {
			@Override
			public void update(Events events) {
				// Box is passed as an excluded type, so a batch holding only a Box shows no
				// modification here, while the Shape record above still counts it.
				assertFalse(events.getEvents(Shape.class, Box.class).isModified());
			}
		});
		d_events.fireAdded(new Box());
		assertTrue(d_batches.get(0).hasAddedObjs());
	}

	@Test
	public void objectAddedAndRemovedInOneBatchLeavesNoTrace() {
		Shape s = new Shape();
		d_events.pauseUpdates();
		d_events.fireAdded(s);
		d_events.fireRemoved(s);
		d_events.resumeUpdates();
		// An add and a remove of one object in the same paused batch cancel out, so resuming sends
		// no update.
		assertTrue(d_batches.isEmpty());
	}
}
