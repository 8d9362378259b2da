package thunderheadeng.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its tasks in the order they were added and undoes them in the reverse order, with
 * updates paused meanwhile so that observers see the whole as one change.
 */
public class CompositeTask implements Task {
	private final IPausable d_updates;
	private final List<Task> d_tasks = new ArrayList<>();

	/** @param updates paused while the tasks run or undo; may be null */
	public CompositeTask(IPausable updates) {
		d_updates = updates;
	}

	public void addTask(Task t) {
		d_tasks.add(t);
	}

	@Override
	public void run() {
		pause();
		try {
			for (Task t : d_tasks)
				t.run();
		} finally {
			resume();
		}
	}

	@Override
	public void undo() {
		pause();
		try {
			for (int i = d_tasks.size() - 1; i >= 0; i--)
				d_tasks.get(i).undo();
		} finally {
			resume();
		}
	}

	/** Undoable when all of its tasks are. */
	@Override
	public boolean isUndoable() {
		for (Task t : d_tasks)
			if (!t.isUndoable())
				return false;
		return true;
	}

	@Override
	public int getEst() {
		int est = 0;
		for (Task t : d_tasks)
			est += t.getEst();
		return est;
	}

	private void pause() {
		if (d_updates != null)
			d_updates.pauseUpdates();
	}

	private void resume() {
		if (d_updates != null)
			d_updates.resumeUpdates();
	}
}
