package thunderheadeng.scene3d.geom;

/**
 * Display-wide settings handed to an {@link IDisplayableGeomSrc} when it builds its display
 * geometry. Applications extend it with their own settings.
 */
public interface IDisplayProps
{
}
