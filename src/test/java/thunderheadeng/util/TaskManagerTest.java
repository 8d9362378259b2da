/*
 * Checks undo and redo in TaskManager with tasks that write to a log. JUnit makes a new instance
 * for each test, so every test starts with an empty log and a fresh manager.
 */
package thunderheadeng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TaskManagerTest {
	private final List<String> d_log = new ArrayList<>();
	private final TaskManager d_mgr = new TaskManager(null);

	/** An undoable task that adds its name to the log and takes it out again. */
	private Task add(final String name) {
		return new AUndoableTask() {
			@Override public void run() { d_log.add(name); }
			// remove(Object) takes out the first entry equal to the name.
			@Override public void undo() { d_log.remove(name); }
		};
	}

	@Test
	public void undoReversesTheTaskAndRedoRunsItAgain() {
		d_mgr.exec(add("a"), "Add a");
		d_mgr.undo();
		assertEquals(Arrays.asList(), d_log);
		d_mgr.redo();
		assertEquals(Arrays.asList("a"), d_log);
	}

	@Test
	public void compositeUndoesItsTasksInReverseOrder() {
		final List<String> calls = new ArrayList<>();
		CompositeTask c = new CompositeTask(null);
		for (final String name : new String[] { "a", "b" }) {
			c.addTask(new AUndoableTask() {
				@Override public void run() { calls.add("run " + name); }
				@Override public void undo() { calls.add("undo " + name); }
			});
		}
		d_mgr.exec(c, "Both");
		d_mgr.undo();
		// The composite runs its parts in order and undoes them in reverse.
		assertEquals(Arrays.asList("run a", "run b", "undo b", "undo a"), calls);
	}

	@Test
	public void oneTimeTaskIsNotKeptForUndo() {
		d_mgr.exec(add("a"), "Add a");
		d_mgr.exec(new AOneTimeTask() {
			@Override public void run() { d_log.add("once"); }
		}, "Once");
		d_mgr.undo();
		// undo skips the one-time task and reverses "a", so only "once" remains.
		assertEquals(Arrays.asList("once"), d_log);
	}

	@Test
	public void newTaskClearsRedo() {
		d_mgr.exec(add("a"), "Add a");
		d_mgr.undo();
		d_mgr.exec(add("b"), "Add b");
		// Running a new task after an undo drops the undone task from redo.
		assertFalse(d_mgr.canRedo());
	}
}
