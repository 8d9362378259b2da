/*
 * Stand-in for the buffer save/restore layer of the native 3D renderer: it draws its layers
 * and holds its buffer settings.
 */
package thunderheadeng.scene3d.nativebuffered;

/**
 * A group of layers whose drawn color and depth buffers the real renderer keeps, so that tool
 * overlays can be redrawn without drawing the scene again.
 */
public class QuickSaveRestoreLayer extends RenderComponent.Panel
{
	private boolean d_color;
	private boolean d_depth;

	public void setColorEnabled(boolean b)
	{
		d_color = b;
	}

	public void setDepthEnabled(boolean b)
	{
		d_depth = b;
	}
}
