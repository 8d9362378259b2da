/*
 * Stand-in for the scene renderer layer of the native 3D renderer: it holds its scenes and
 * draws only its overlay items (such as the cursor tool's guides), not scene geometry.
 */
package thunderheadeng.scene3d.nativebuffered;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws scenes through a camera (the first scene's camera if none is given), then its items.
 */
public class BasicRenderer implements OverlayLayout.Layer
{
	private final Camera d_camera;
	private final ModelScene[] d_scenes;
	private final List<OverlayLayout.Layer> d_items = new ArrayList<OverlayLayout.Layer>();

	public BasicRenderer(ModelScene... scenes)
	{
		this(null, scenes);
	}

	public BasicRenderer(Camera camera, ModelScene... scenes)
	{
		d_camera = camera;
		d_scenes = scenes.clone();
	}

	public void add(OverlayLayout.Layer item)
	{
		d_items.add(item);
	}

	public void clear()
	{
		d_items.clear();
	}

	public void render(Graphics2D g, int width, int height)
	{
		for (OverlayLayout.Layer item : new ArrayList<OverlayLayout.Layer>(d_items))
			item.render(g, width, height);
	}
}
