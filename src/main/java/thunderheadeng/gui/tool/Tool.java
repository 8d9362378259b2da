package thunderheadeng.gui.tool;

/**
 * A mode of working in a view (drawing, selecting, navigating...). A {@link ToolManager}
 * makes one of its tools the current one at a time.
 */
public interface Tool {
	/** Called when the tool becomes the current one. */
	void activate();

	/** Called when another tool becomes the current one. */
	void deactivate();

	/** Abandons what the tool is in the middle of. */
	void cancel();
}
