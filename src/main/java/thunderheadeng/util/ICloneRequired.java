package thunderheadeng.util;

/**
 * Marks objects that must be cloned, not shared, when the object holding them is copied; their
 * <code>clone()</code> is public.
 */
public interface ICloneRequired extends Cloneable {
	Object clone();
}
