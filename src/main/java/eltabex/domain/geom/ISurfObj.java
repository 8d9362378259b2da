package eltabex.domain.geom;

import java.util.function.Predicate;

import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.scene3d.geom.IUVObj;
import thunderheadeng.scene3d.geom.IUVPrim;
import thunderheadeng.scene3d.geom.UVUtil;

/**
 * An FDS object whose faces carry surfaces and texture mappers (obstructions, vents).
 * Surfaces, colors and mappers are given per face, or once for all faces.
 */
public interface ISurfObj extends FDSObject {

	/** The number of faces of the object's geometry. */
	public int getNumFaces();

	/** The surfaces, one per face, or a single one for all faces. */
	public Surface[] getSurfaces();

	/** Sets the surfaces, one per face, or a single one for all faces. */
	public void setSurfaces(Surface... surfaces);

	/** Accepts the surfaces that may be applied to this object. */
	public Predicate<Surface> getSurfFilter();

	/** The texture mappers of the faces. */
	public IUVObj getTexMapper();

	public void setTexMapper(IUVObj mapper);

	/** Sets the texture mapper given in any form: a single face's mapper applies to all faces. */
	public default void setTexMapper(IUVPrim mapper) {
		setTexMapper(UVUtil.compact(mapper));
	}

	public TexOrigin getTextureOrigin();

	public void setTextureOrigin(TexOrigin origin);
}
