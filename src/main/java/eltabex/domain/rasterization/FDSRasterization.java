package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSObject;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.units.UnitDouble;

/**
 * The conversion of the model's geometry into what FDS takes: mesh-aligned boxes. An object whose
 * geometry is an axis-aligned box is written as its own box (FDS snaps it to the mesh). Any other
 * (walls, slabs, rotated or transformed shapes, groups) is written as the blocks of mesh cells it
 * fills, in each of the meshes, each block face carrying the surface of the object's face that
 * looks the same way. Blocks are made when first asked for and kept while the object's geometry,
 * face properties and the meshes stay the same.
 */
public class FDSRasterization {

	/**
	 * One block: a box over whole mesh cells, with the properties of its faces in the order
	 * -x, +x, -y, +y, -z, +z (the face order of an unturned {@link AABoxGeom}).
	 */
	public static class Fragment {
		public final AABoxGeom geom;
		public final FaceProps[] faces;

		public Fragment(AABoxGeom geom, FaceProps[] faces) {
			this.geom = geom;
			this.faces = faces;
		}
	}

	private static class Entry {
		final IGeom geom;
		final FaceProps[] faces;
		final double[][][] lines;
		final List<Fragment> frags;

		Entry(IGeom geom, FaceProps[] faces, double[][][] lines, List<Fragment> frags) {
			this.geom = geom;
			this.faces = faces;
			this.lines = lines;
			this.frags = frags;
		}
	}

	private final RasterizationOptions d_opts;
	private final List<Grid> d_grids;
	private final Map<FDSObject, Entry> d_cache = new IdentityHashMap<FDSObject, Entry>();

	/**
	 * @param model gives the options ({@link PyroMod#getRastOptions()})
	 * @param grids the meshes to make blocks in
	 */
	public FDSRasterization(PyroMod model, Collection<? extends Grid> grids) {
		d_opts = model == null ? RasterizationOptions.DEFAULT : model.getRastOptions();
		d_grids = new ArrayList<Grid>(grids);
	}

	public RasterizationOptions getOptions() {
		return d_opts;
	}

	/** True if <code>obj</code> is written as blocks rather than as its own box. */
	public boolean isRasterized(FDSObject obj) {
		return obj.getFragGenerator() != null && !(obj.getGeom() instanceof AABoxGeom);
	}

	/** The blocks of <code>obj</code> in all the meshes (none if it makes no blocks). */
	public List<Fragment> getFragments(FDSObject obj) {
		IFDSObjProps props = obj.getFragGenerator();
		if (props == null) return Collections.emptyList();

		IGeom geom = obj.getGeom();
		FaceProps[] faces = new FaceProps[geom.getNumPrims(IGeom.FACES)];
		for (int i = 0; i < faces.length; i++)
			faces[i] = props.getFace(i);
		double[][][] lines = new double[d_grids.size()][][];
		for (int i = 0; i < lines.length; i++)
			lines[i] = getLinePositions(d_grids.get(i));

		Entry entry = d_cache.get(obj);
		if (entry != null && entry.geom == geom && Arrays.equals(entry.faces, faces)
				&& Arrays.deepEquals(entry.lines, lines))
			return entry.frags;

		IFragGenerator gen = props.getFragGenerator(d_opts);
		List<Fragment> frags = new ArrayList<Fragment>();
		for (double[][] gridLines : lines)
			gen.generate(gridLines, frags);
		frags = Collections.unmodifiableList(frags);
		d_cache.put(obj, new Entry(geom, faces, lines, frags));
		return frags;
	}

	/** The positions of a mesh's grid lines along x, y and z, in model length units. */
	public static double[][] getLinePositions(Grid grid) {
		double[][] lines = new double[3][];
		for (int axis = 0; axis < 3; axis++) {
			UnitDouble[] pos = grid.getLinePositions(axis);
			lines[axis] = new double[pos.length];
			for (int i = 0; i < pos.length; i++)
				lines[axis][i] = pos[i].getValue(Geometry.LU);
		}
		return lines;
	}
}
