package thunderheadeng.util;

/**
 * A change to a model, run by a {@link TaskManager}. <code>run()</code> does the change, and
 * does it again when it is redone after <code>undo()</code>.
 */
public interface Task extends Runnable {
	/** Reverses the effect of the last <code>run()</code>. */
	void undo();

	/** Whether the task can be undone; tasks that cannot are not kept for undo. */
	boolean isUndoable();

	/** The estimated amount of work, for progress reporting; 0 when there is no estimate. */
	int getEst();
}
