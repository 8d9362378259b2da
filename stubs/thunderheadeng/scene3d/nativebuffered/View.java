/*
 * Stand-in for the view of the native 3D renderer: a scene's camera on a render component,
 * with the real conversions between model and screen points.
 */
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Point3d;

import thunderheadeng.scene3d.picking.GeomPicker;

/**
 * A scene seen on a component through the scene's camera.
 */
public class View
{
	private final RenderComponent d_comp;
	private final ModelScene d_scene;
	private GeomPicker d_picker;

	public View(RenderComponent comp, ModelScene scene)
	{
		d_comp = comp;
		d_scene = scene;
		comp.viewCreated(this);
	}

	public Camera getCamera()
	{
		return d_scene.getCamera();
	}

	public RenderComponent getComponent()
	{
		return d_comp;
	}

	/** The screen point (pixels and depth, see {@link Camera}) of model point <code>p</code>. */
	public Point3d worldToScreen(Point3d p)
	{
		return getCamera().worldToScreen(p, d_comp.getWidth(), d_comp.getHeight());
	}

	/** The model point at screen point <code>s</code>. */
	public Point3d screenToWorld(Point3d s)
	{
		return getCamera().screenToWorld(s, d_comp.getWidth(), d_comp.getHeight());
	}

	/** The picker that finds what is under points of this view, or null. */
	public GeomPicker getPicker()
	{
		return d_picker;
	}

	public void setPicker(GeomPicker picker)
	{
		d_picker = picker;
	}
}
