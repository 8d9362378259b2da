package thunderheadeng.util;

/** Base of objects that hold resources to be released by <code>dispose()</code> once no longer used. */
public abstract class DisposableObject {
	/** Releases the object's resources; it is not used afterwards. */
	public abstract void dispose();
}
