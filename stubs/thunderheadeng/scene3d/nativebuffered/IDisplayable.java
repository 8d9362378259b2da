/*
 * Stand-in for the display objects of the native 3D renderer: they hold what they are given
 * and draw no geometry.
 */
package thunderheadeng.scene3d.nativebuffered;

/**
 * Something shown in a scene that display managers show, hide and mark selected.
 */
public interface IDisplayable
{
	public void setVisible(boolean visible);

	public void setSelected(boolean selected);
}
