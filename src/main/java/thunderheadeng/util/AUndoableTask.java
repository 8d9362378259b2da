package thunderheadeng.util;

/**
 * A task that can be undone and redone: subclasses implement <code>run()</code> and
 * <code>undo()</code>; a redo runs the task again.
 */
public abstract class AUndoableTask extends ATask {
	protected AUndoableTask() {
		super(true);
	}
}
