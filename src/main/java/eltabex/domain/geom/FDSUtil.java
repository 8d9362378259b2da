package eltabex.domain.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.geom.IPyroDisplayProps;
import eltabex.geom.TexCoordGenerator;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IUVObj;
import thunderheadeng.scene3d.geom.IUVPrim;
import thunderheadeng.scene3d.geom.UVFlattened;
import thunderheadeng.scene3d.geom.UVUniform;

/**
 * Display helpers shared by the FDS objects: face properties from surfaces, texture mappers,
 * and the display of an object as the blocks FDS will see.
 * <p>
 * A face's stored texture mapper is the default one ({@link #getDefaultPrimTexMapper()}) until
 * the user places a texture on it; the default stands for coordinates generated from the face
 * itself and the object's {@link TexOrigin}.
 */
public final class FDSUtil {

	/** The mapper of a face with no texture placement of its own. */
	private static final class DefaultPrim implements IUVPrim {
		static final long serialVersionUID = 1L;

		static final DefaultPrim INSTANCE = new DefaultPrim();

		public boolean equals(Object o) {
			return o instanceof DefaultPrim;
		}

		public int hashCode() {
			return 0x5eed;
		}

		private Object readResolve() {
			return INSTANCE;
		}
	}

	private static final IUVObj s_defMapper = new UVUniform(DefaultPrim.INSTANCE);

	/** Block faces are closed solids, drawn with culling (option bit 2). */
	private static final int BLOCK_FACE_OPTIONS = 2;

	private FDSUtil() {
	}

	/** The default texture mapper of all faces of an object. */
	public static IUVObj getDefaultTexMapper() {
		return s_defMapper;
	}

	/** The default texture mapper of one face. */
	public static IUVPrim getDefaultPrimTexMapper() {
		return DefaultPrim.INSTANCE;
	}

	/** A mapper that generates texture coordinates for the faces of <code>geom</code> from <code>origin</code>. */
	public static IUVPrim getUsableTexMapperPrim(IGeom geom, TexOrigin origin) {
		return new TexCoordGenerator(geom, origin);
	}

	/** The mapper to display a face with: the stored one, or generated coordinates for a default one. */
	public static IUVPrim getDisplayTexMapper(IGeom geom, TexOrigin origin, IUVPrim prim) {
		return prim instanceof DefaultPrim ? getUsableTexMapperPrim(geom, origin) : prim;
	}

	/**
	 * The mappers to display the primitives of <code>geom</code> with: the stored ones, with
	 * generated coordinates for the default ones, or for all of them if <code>generateAll</code>.
	 */
	public static IUVObj getDisplayTexMapper(IGeom geom, TexOrigin origin, IUVObj mapper, boolean generateAll) {
		IUVPrim gen = getUsableTexMapperPrim(geom, origin);
		if (generateAll)
			return new UVUniform(gen);
		if (!(mapper instanceof UVFlattened))
			return mapper.get(0) instanceof DefaultPrim ? new UVUniform(gen) : mapper;

		UVFlattened flat = (UVFlattened)mapper;
		IUVPrim[] prims = new IUVPrim[Math.max(flat.size(), geom.getNumPrims(IGeom.ALL_PRIMS))];
		for (int i = 0; i < prims.length; i++) {
			IUVPrim prim = i < flat.size() ? flat.get(i) : DefaultPrim.INSTANCE;
			prims[i] = prim instanceof DefaultPrim ? gen : prim;
		}
		return new UVFlattened(prims);
	}

	/**
	 * The display properties of a face of an obstruction or vent: the given color, or the
	 * surface's if it is null, and the surface as the face's material.
	 */
	public static IPrimProps.Face newObstFaceProps(Color color, Surface surf, int options) {
		Color col = color;
		if (col == null && surf != null) col = surf.getColor();
		if (col == null) col = Color.GRAY;
		return new IPrimProps.Face(col, surf, options);
	}

	/**
	 * The display of <code>obj</code> as the mesh-aligned blocks that it is written to FDS as,
	 * when the display asks for blocks and the object is made into blocks; null otherwise, when
	 * the object shows its own geometry.
	 */
	public static DisplayGeom getRastDisplay(IPyroDisplayProps props, FDSObject obj, TexOrigin origin) {
		if (props == null) return null;
		FDSRasterization rast = props.getRasterizer();
		if (rast == null || !rast.isRasterized(obj)) return null;

		List<FDSRasterization.Fragment> frags = rast.getFragments(obj);
		if (frags.isEmpty()) return DisplayGeom.EMPTY;

		List<IGeom> geoms = new ArrayList<IGeom>(frags.size());
		List<IPrimProps> faceProps = new ArrayList<IPrimProps>(frags.size() * 6);
		for (FDSRasterization.Fragment frag : frags) {
			geoms.add(frag.geom);
			for (int i = 0; i < frag.faces.length; i++)
				faceProps.add(newObstFaceProps(frag.faces[i].color, frag.faces[i].surface, BLOCK_FACE_OPTIONS));
		}
		IGeom group = GeomUtil.group(geoms);
		return new DisplayGeom(group, new UVUniform(getUsableTexMapperPrim(group, origin)),
			faceProps.toArray(new IPrimProps[faceProps.size()]));
	}
}
