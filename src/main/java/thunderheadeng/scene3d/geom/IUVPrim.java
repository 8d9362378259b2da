package thunderheadeng.scene3d.geom;

import java.io.Serializable;

/**
 * Generates the texture coordinates of one primitive. Mappers are values: equal mappers map
 * alike, which lets a per-primitive list be compacted (see {@link UVUtil#compact}). Mappers
 * are stored with the model objects that use them.
 */
public interface IUVPrim extends Serializable
{
}
