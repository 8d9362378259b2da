package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.Obstruction;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.IPrimitive;

/**
 * Makes the blocks of an obstruction. A cell is filled when its center lies inside one of the
 * solids of the geometry (rays along x count the faces crossed). With thickening, and always for
 * geometry that encloses no volume, a face also fills the cell it passes through when the cell
 * behind the face is not filled already, so that parts thinner than a cell stay a cell thick.
 * Each block face takes the properties of the nearby object face whose normal is closest to its
 * own. Neighbouring cells with equal face properties are merged into larger blocks when the
 * options ask for it.
 */
public class ObstFragGenerator implements IFragGenerator {

	/** The directions of the block faces, in the order of {@link FDSRasterization.Fragment#faces}. */
	private static final int[][] DIRS = {
		{ -1, 0, 0 }, { 1, 0, 0 }, { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 } };

	/** A face of the geometry, with its index among the geometry's faces. */
	private static class Face {
		final IPolygon poly;
		final int index;
		final Vector3d normal;
		final double dist;
		final AABox bounds;

		Face(IPolygon poly, int index) {
			this.poly = poly;
			this.index = index;
			normal = poly.getNormal();
			Point3d p = poly.getPoint(0, 0);
			dist = normal.x * p.x + normal.y * p.y + normal.z * p.z;
			bounds = poly.getBoundingBox(new AABox());
		}

		/** Signed distance of <code>p</code> in front of the face's plane. */
		double height(double x, double y, double z) {
			return normal.x * x + normal.y * y + normal.z * z - dist;
		}
	}

	/** One solid (or shell) of the geometry. */
	private static class Part {
		final List<Face> faces = new ArrayList<Face>();
		boolean shell;
	}

	private final AABox d_bounds;
	private final List<Part> d_parts = new ArrayList<Part>();
	private final List<Face> d_faces = new ArrayList<Face>();
	private final FaceProps[] d_faceProps;
	private final boolean d_thicken;
	private final boolean d_merge;

	public ObstFragGenerator(Obstruction obst, RasterizationOptions opts) {
		this(obst.getGeom(), obst.getFragGenerator(), opts);
	}

	/**
	 * @param props gives the properties of the geometry's faces and whether to thicken
	 */
	protected ObstFragGenerator(IGeom geom, IFDSObjProps props, RasterizationOptions opts) {
		d_bounds = geom.getBoundingBox(new AABox());
		d_faceProps = new FaceProps[geom.getNumPrims(IGeom.FACES)];
		for (int i = 0; i < d_faceProps.length; i++)
			d_faceProps[i] = props.getFace(i);

		int index = 0;
		for (IGeom partGeom : GeomUtil.flatten(geom)) {
			Part part = new Part();
			part.shell = partGeom.isShell();
			List<IPrimitive> prims = new ArrayList<IPrimitive>();
			partGeom.explode(IGeom.FACES, prims);
			for (IPrimitive prim : prims) {
				if (prim instanceof IPolygon && ((IPolygon)prim).getNormal().lengthSquared() > 0) {
					Face face = new Face((IPolygon)prim, index);
					part.faces.add(face);
					d_faces.add(face);
				}
				index++;
			}
			d_parts.add(part);
		}
		d_thicken = props.thickenEnabled();
		d_merge = opts.mergeBlocks;
	}

	public void generate(double[][] lines, List<FDSRasterization.Fragment> out) {
		if (d_bounds.isEmpty() || d_faces.isEmpty()) return;
		double[] bmin = { d_bounds.getMinX(), d_bounds.getMinY(), d_bounds.getMinZ() };
		double[] bmax = { d_bounds.getMaxX(), d_bounds.getMaxY(), d_bounds.getMaxZ() };

		// the cells that meet the bounds: [lo, lo + n)
		int[] lo = new int[3], n = new int[3];
		double[][] ctr = new double[3][], half = new double[3][];
		for (int a = 0; a < 3; a++) {
			double[] l = lines[a];
			int first = -1, last = -2;
			for (int i = 0; i + 1 < l.length; i++) {
				if (l[i + 1] >= bmin[a] && l[i] <= bmax[a]) {
					if (first < 0) first = i;
					last = i;
				}
			}
			if (first < 0) return;
			lo[a] = first;
			n[a] = last - first + 1;
			ctr[a] = new double[n[a]];
			half[a] = new double[n[a]];
			for (int i = 0; i < n[a]; i++) {
				ctr[a][i] = (l[first + i] + l[first + i + 1]) * 0.5;
				half[a][i] = (l[first + i + 1] - l[first + i]) * 0.5;
			}
		}

		boolean[] solid = new boolean[n[0] * n[1] * n[2]];
		fillInside(n, ctr, half, solid);
		fillThin(n, ctr, half, solid);

		// the face properties of each filled cell, as an index into the distinct sets
		List<FaceProps[]> sets = new ArrayList<FaceProps[]>();
		Map<List<FaceProps>, Integer> setIx = new HashMap<List<FaceProps>, Integer>();
		int[] key = new int[solid.length];
		for (int k = 0; k < n[2]; k++) {
			for (int j = 0; j < n[1]; j++) {
				for (int i = 0; i < n[0]; i++) {
					int c = (k * n[1] + j) * n[0] + i;
					if (!solid[c]) continue;
					FaceProps[] set = getCellFaces(ctr[0][i], ctr[1][j], ctr[2][k], half[0][i], half[1][j], half[2][k]);
					Integer ix = setIx.get(Arrays.asList(set));
					if (ix == null) {
						ix = Integer.valueOf(sets.size());
						sets.add(set);
						setIx.put(Arrays.asList(set), ix);
					}
					key[c] = ix.intValue();
				}
			}
		}

		boolean[] used = new boolean[solid.length];
		for (int k = 0; k < n[2]; k++) {
			for (int j = 0; j < n[1]; j++) {
				for (int i = 0; i < n[0]; i++) {
					int c = (k * n[1] + j) * n[0] + i;
					if (!solid[c] || used[c]) continue;
					int i1 = i, j1 = j, k1 = k;
					if (d_merge) {
						while (i1 + 1 < n[0] && fits(solid, used, key, n, key[c], i1 + 1, i1 + 1, j, j, k, k)) i1++;
						while (j1 + 1 < n[1] && fits(solid, used, key, n, key[c], i, i1, j1 + 1, j1 + 1, k, k)) j1++;
						while (k1 + 1 < n[2] && fits(solid, used, key, n, key[c], i, i1, j, j1, k1 + 1, k1 + 1)) k1++;
					}
					for (int kk = k; kk <= k1; kk++)
						for (int jj = j; jj <= j1; jj++)
							for (int ii = i; ii <= i1; ii++)
								used[(kk * n[1] + jj) * n[0] + ii] = true;
					Point3d min = new Point3d(lines[0][lo[0] + i], lines[1][lo[1] + j], lines[2][lo[2] + k]);
					Point3d max = new Point3d(lines[0][lo[0] + i1 + 1], lines[1][lo[1] + j1 + 1], lines[2][lo[2] + k1 + 1]);
					out.add(new FDSRasterization.Fragment(new AABoxGeom(min, max, 0), sets.get(key[c]).clone()));
				}
			}
		}
	}

	/** True if the cells of the index ranges are all filled, unused and of properties <code>k</code>. */
	private static boolean fits(boolean[] solid, boolean[] used, int[] key, int[] n, int k,
			int i0, int i1, int j0, int j1, int k0, int k1) {
		for (int kk = k0; kk <= k1; kk++) {
			for (int jj = j0; jj <= j1; jj++) {
				for (int ii = i0; ii <= i1; ii++) {
					int c = (kk * n[1] + jj) * n[0] + ii;
					if (!solid[c] || used[c] || key[c] != k) return false;
				}
			}
		}
		return true;
	}

	/**
	 * Fills the cells whose centers lie inside a solid part: along each row of cells a ray in x,
	 * moved off the centers by a small odd amount so that it misses the faces' edges, crosses the
	 * faces; a center with an odd number of crossings before it is inside.
	 */
	private void fillInside(int[] n, double[][] ctr, double[][] half, boolean[] solid) {
		for (Part part : d_parts) {
			if (part.shell) continue;
			for (int k = 0; k < n[2]; k++) {
				double z = ctr[2][k] + half[2][k] * 1.3e-7;
				for (int j = 0; j < n[1]; j++) {
					double y = ctr[1][j] + half[1][j] * 0.7e-7;
					double[] xs = new double[part.faces.size()];
					int cnt = 0;
					for (Face face : part.faces) {
						Vector3d nrm = face.normal;
						if (Math.abs(nrm.x) < 1e-12) continue;
						double x = (face.dist - nrm.y * y - nrm.z * z) / nrm.x;
						if (face.poly.classify(new Point3d(x, y, z), 1e-9).positive) xs[cnt++] = x;
					}
					if (cnt == 0) continue;
					Arrays.sort(xs, 0, cnt);
					for (int i = 0; i < n[0]; i++) {
						int before = 0;
						while (before < cnt && xs[before] < ctr[0][i]) before++;
						if (before % 2 == 1) solid[(k * n[1] + j) * n[0] + i] = true;
					}
				}
			}
		}
	}

	/**
	 * Fills, for thickening and for shells, the cells that a face passes through, where the cell
	 * behind the face (against its normal) is not filled: the cell's center lies at most half the
	 * cell's depth in front of the face, or less than that behind it, and its projection on the
	 * face's plane lies on the face.
	 */
	private void fillThin(int[] n, double[][] ctr, double[][] half, boolean[] solid) {
		boolean[] inside = solid.clone();
		for (Part part : d_parts) {
			if (!d_thicken && !part.shell) continue;
			for (Face face : part.faces) {
				Vector3d nrm = face.normal;
				int axis = dominantAxis(nrm);
				int step = get(nrm, axis) > 0 ? -1 : 1;
				int[] from = new int[3], to = new int[3];
				double[] fmin = { face.bounds.getMinX(), face.bounds.getMinY(), face.bounds.getMinZ() };
				double[] fmax = { face.bounds.getMaxX(), face.bounds.getMaxY(), face.bounds.getMaxZ() };
				for (int a = 0; a < 3; a++) {
					from[a] = 0;
					while (from[a] < n[a] && ctr[a][from[a]] + half[a][from[a]] < fmin[a]) from[a]++;
					to[a] = n[a] - 1;
					while (to[a] >= 0 && ctr[a][to[a]] - half[a][to[a]] > fmax[a]) to[a]--;
				}
				for (int k = from[2]; k <= to[2]; k++) {
					for (int j = from[1]; j <= to[1]; j++) {
						for (int i = from[0]; i <= to[0]; i++) {
							int c = (k * n[1] + j) * n[0] + i;
							if (solid[c]) continue;
							double r = Math.abs(nrm.x) * half[0][i] + Math.abs(nrm.y) * half[1][j]
								+ Math.abs(nrm.z) * half[2][k];
							double h = face.height(ctr[0][i], ctr[1][j], ctr[2][k]);
							if (h < -r || h >= r) continue;
							Point3d p = new Point3d(ctr[0][i] - h * nrm.x, ctr[1][j] - h * nrm.y, ctr[2][k] - h * nrm.z);
							if (!face.poly.classify(p, 1e-9).positive) continue;
							int[] idx = { i, j, k };
							idx[axis] += step;
							if (idx[axis] >= 0 && idx[axis] < n[axis]
									&& inside[(idx[2] * n[1] + idx[1]) * n[0] + idx[0]])
								continue;
							solid[c] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * The properties of the six faces of the cell at <code>(x, y, z)</code>, of half sizes
	 * <code>(hx, hy, hz)</code>: for each, those of the face near the cell whose normal is
	 * closest to the block face's, the nearer one of equals; of all faces if none is near.
	 */
	private FaceProps[] getCellFaces(double x, double y, double z, double hx, double hy, double hz) {
		List<Face> near = new ArrayList<Face>();
		for (Face face : d_faces) {
			AABox b = face.bounds;
			if (x >= b.getMinX() - hx && x <= b.getMaxX() + hx && y >= b.getMinY() - hy && y <= b.getMaxY() + hy
					&& z >= b.getMinZ() - hz && z <= b.getMaxZ() + hz)
				near.add(face);
		}
		if (near.isEmpty()) near = d_faces;

		FaceProps[] out = new FaceProps[DIRS.length];
		for (int d = 0; d < DIRS.length; d++) {
			Face best = null;
			double bestDot = 0, bestDist = 0;
			for (Face face : near) {
				double dot = face.normal.x * DIRS[d][0] + face.normal.y * DIRS[d][1] + face.normal.z * DIRS[d][2];
				double dist = Math.abs(face.height(x, y, z));
				if (best == null || dot > bestDot + 1e-9 || (dot > bestDot - 1e-9 && dist < bestDist)) {
					best = face;
					bestDot = dot;
					bestDist = dist;
				}
			}
			out[d] = d_faceProps[best.index];
		}
		return out;
	}

	private static int dominantAxis(Vector3d v) {
		double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
		if (ax >= ay && ax >= az) return 0;
		return ay >= az ? 1 : 2;
	}

	private static double get(Vector3d v, int axis) {
		return axis == 0 ? v.x : axis == 1 ? v.y : v.z;
	}
}
