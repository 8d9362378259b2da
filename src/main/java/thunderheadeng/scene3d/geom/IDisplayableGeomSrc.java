package thunderheadeng.scene3d.geom;

/**
 * An object that can be shown in a 3D scene: it builds the geometry to draw, with the display
 * properties of its primitives.
 */
public interface IDisplayableGeomSrc
{
	public boolean isVisible();

	public DisplayGeom getDisplayGeom(IDisplayProps props);
}
