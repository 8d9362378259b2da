package thunderheadeng.util;

/**
 * Something whose update notifications can be held back while a group of changes is made, so
 * that they are delivered once, when the last pause ends. Pauses nest.
 */
public interface IPausable {
	void pauseUpdates();

	void resumeUpdates();
}
