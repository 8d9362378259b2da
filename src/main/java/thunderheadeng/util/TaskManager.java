package thunderheadeng.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs the changes made to a model and keeps the undoable ones for undo and redo. Running a
 * new task clears what could be redone. A task that cannot be undone is run but not kept;
 * earlier tasks stay undoable.
 */
public class TaskManager {
	private final IPausable d_updates;
	private final Deque<Pair<Task, String>> d_undo = new ArrayDeque<>();
	private final Deque<Pair<Task, String>> d_redo = new ArrayDeque<>();

	/** @param updates paused while a task runs or undoes, so observers see one change; may be null */
	public TaskManager(IPausable updates) {
		d_updates = updates;
	}

	/**
	 * Runs <code>task</code>.
	 * @param name what the task does, as the user would say it (e.g. "Edit Surface")
	 */
	public void exec(Task task, String name) {
		perform(task, false);
		d_redo.clear();
		if (task.isUndoable())
			d_undo.push(new Pair<Task, String>(task, name));
	}

	/**
	 * Runs <code>task</code> as one step of undo history.
	 * @param steps how many steps of history the task stands for; all the callers pass 1
	 */
	public void exec(Task task, String name, int steps) {
		exec(task, name);
	}

	public boolean canUndo() {
		return !d_undo.isEmpty();
	}

	public boolean canRedo() {
		return !d_redo.isEmpty();
	}

	/** @return the name of the task that undo() would undo, or null */
	public String getUndoName() {
		return d_undo.isEmpty() ? null : d_undo.peek().v2;
	}

	/** @return the name of the task that redo() would run again, or null */
	public String getRedoName() {
		return d_redo.isEmpty() ? null : d_redo.peek().v2;
	}

	/** Undoes the last task run or redone; does nothing when there is none. */
	public void undo() {
		if (d_undo.isEmpty())
			return;
		Pair<Task, String> t = d_undo.pop();
		perform(t.v1, true);
		d_redo.push(t);
	}

	/** Runs the last undone task again; does nothing when there is none. */
	public void redo() {
		if (d_redo.isEmpty())
			return;
		Pair<Task, String> t = d_redo.pop();
		perform(t.v1, false);
		d_undo.push(t);
	}

	private void perform(Task task, boolean undo) {
		if (d_updates != null)
			d_updates.pauseUpdates();
		try {
			if (undo)
				task.undo();
			else
				task.run();
		} finally {
			if (d_updates != null)
				d_updates.resumeUpdates();
		}
	}
}
