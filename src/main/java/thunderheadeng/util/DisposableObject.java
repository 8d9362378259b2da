package thunderheadeng.util;

/** Base of objects that hold resources to be released by <code>dispose()</code> once no longer used. */
public abstract class DisposableObject {
	/** Releases the object's resources; it is not used afterwards. */
	public abstract void dispose();

	/** Lets go of the object: disposes it the first time, does nothing after that. */
	public void release() {
		if (!d_released) {
			d_released = true;
			dispose();
		}
	}

	private boolean d_released = false;
}
