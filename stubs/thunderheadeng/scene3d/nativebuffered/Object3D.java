/*
 * Stand-in for the scene objects of the native 3D renderer: they hold what they are given
 * and draw no geometry.
 */
package thunderheadeng.scene3d.nativebuffered;

import thunderheadeng.geometry.AABox;

/**
 * An object in a scene, with its visibility, selection state and bounds.
 */
public class Object3D implements IDisplayable
{
	private boolean d_visible = true;
	private boolean d_selected;
	private boolean d_nativeDirty = true;

	public boolean isVisible()
	{
		return d_visible;
	}

	public void setVisible(boolean visible)
	{
		d_visible = visible;
	}

	public boolean isSelected()
	{
		return d_selected;
	}

	public void setSelected(boolean selected)
	{
		d_selected = selected;
	}

	/** The object's bounds; empty when it has no extent. */
	public AABox getBounds()
	{
		return new AABox();
	}

	/** Marks the object's drawing buffers out of date, to be rebuilt before it is drawn next. */
	public void markNativeDirty()
	{
		d_nativeDirty = true;
	}
}
