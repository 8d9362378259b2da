/*
 * Stand-in for the scene of the native 3D renderer: it holds its camera, objects and settings
 * and draws no geometry.
 */
package thunderheadeng.scene3d.nativebuffered;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;

import thunderheadeng.geometry.ConvexHull;

/**
 * A set of scene objects seen through a camera, with a transform applied to all of them and
 * cull regions outside which nothing is drawn.
 */
public class ModelScene
{
	private Camera d_camera;
	private final List<Object3D> d_objects = new ArrayList<Object3D>();
	private final List<ConvexHull> d_cullBoxes = new ArrayList<ConvexHull>();
	private SceneRenderOptions d_drawProps = new SceneRenderOptions();
	private Matrix4d d_transform;
	private boolean d_immediate;

	public Camera getCamera()
	{
		return d_camera;
	}

	public void setCamera(Camera camera)
	{
		d_camera = camera;
	}

	public void addRenderableObjects(Object3D... objs)
	{
		d_objects.addAll(Arrays.asList(objs));
	}

	public void removeRenderableObjects(Object3D... objs)
	{
		d_objects.removeAll(Arrays.asList(objs));
	}

	/** The objects in the scene. */
	List<Object3D> getRenderableObjects()
	{
		return new ArrayList<Object3D>(d_objects);
	}

	public void setDrawProps(SceneRenderOptions opts)
	{
		d_drawProps = opts;
	}

	/** The transform applied to the whole scene, or null for none. */
	public void setTransform(Matrix4d xform)
	{
		d_transform = xform == null ? null : new Matrix4d(xform);
	}

	public void addCullBox(ConvexHull hull)
	{
		d_cullBoxes.add(hull);
	}

	public void removeAllCullBoxes()
	{
		d_cullBoxes.clear();
	}

	/** Draw without cached vertex buffers. */
	public void forceImmediate(boolean b)
	{
		d_immediate = b;
	}
}
