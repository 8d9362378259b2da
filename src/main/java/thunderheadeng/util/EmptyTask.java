package thunderheadeng.util;

/** The task that changes nothing, for callers that must return a task. */
public final class EmptyTask extends AUndoableTask {
	public static final EmptyTask INSTANCE = new EmptyTask();

	private EmptyTask() {
	}

	@Override public void run() { }
	@Override public void undo() { }
}
