/*
 * Stand-in for the render options of the native 3D renderer: it holds the options.
 */
package thunderheadeng.scene3d.nativebuffered;

/**
 * How a scene is drawn.
 */
public class SceneRenderOptions
{
	private boolean d_lighting;
	private boolean d_wireframe;
	private boolean d_materials;
	private boolean d_outlines;
	private boolean d_smoothLighting;

	public void setLightingEnabled(boolean b)
	{
		d_lighting = b;
	}

	public boolean drawWireframe()
	{
		return d_wireframe;
	}

	public void setDrawWireframe(boolean b)
	{
		d_wireframe = b;
	}

	public boolean showMaterials()
	{
		return d_materials;
	}

	public void setShowMaterials(boolean b)
	{
		d_materials = b;
	}

	public boolean drawOutlines()
	{
		return d_outlines;
	}

	public void setDrawOutlines(boolean b)
	{
		d_outlines = b;
	}

	public boolean useSmoothLighting()
	{
		return d_smoothLighting;
	}

	public void setSmoothLightingEnabled(boolean b)
	{
		d_smoothLighting = b;
	}
}
