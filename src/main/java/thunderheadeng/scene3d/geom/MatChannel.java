package thunderheadeng.scene3d.geom;

/**
 * A channel of a material's look.
 */
public enum MatChannel
{
	DIFFUSE
}
