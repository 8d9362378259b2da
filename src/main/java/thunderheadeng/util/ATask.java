package thunderheadeng.util;

/** Base of tasks that are undoable or not from the start. */
public abstract class ATask implements Task {
	private final boolean d_undoable;

	protected ATask(boolean undoable) {
		d_undoable = undoable;
	}

	@Override
	public boolean isUndoable() {
		return d_undoable;
	}

	@Override
	public int getEst() {
		return 0;
	}
}
