package thunderheadeng.util;

/**
 * A task that is run once and cannot be undone; a {@link TaskManager} does not keep it for
 * undo or redo.
 */
public abstract class AOneTimeTask extends ATask {
	protected AOneTimeTask() {
		super(false);
	}

	@Override
	public void undo() {
		// nothing to undo: a one-time task is never recorded for undo
	}
}
