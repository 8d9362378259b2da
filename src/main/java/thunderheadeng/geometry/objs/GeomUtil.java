package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;

/**
 * Helpers over geometries: their primitives, their parts, groups of them.
 */
public final class GeomUtil {
	private GeomUtil() {
	}

	/** Returns, in order, the primitives of <code>geom</code> that are instances of any of <code>types</code>. */
	public static List<IPrimitive> explode(IGeom geom, Class<?>[] types) {
		List<IPrimitive> all = new ArrayList<IPrimitive>();
		geom.explode(IGeom.ALL_PRIMS, all);
		List<IPrimitive> out = new ArrayList<IPrimitive>(all.size());
		for (IPrimitive prim : all) {
			for (Class<?> type : types) {
				if (type.isInstance(prim)) {
					out.add(prim);
					break;
				}
			}
		}
		return out;
	}

	/** Returns, in order, the primitives of <code>geom</code> of the given kinds ({@link IGeom#FACES} ...). */
	public static List<IPrimitive> explodeToTypes(IGeom geom, int types) {
		List<IPrimitive> out = new ArrayList<IPrimitive>();
		geom.explode(types, out);
		return out;
	}

	/** Returns the geometries of <code>geom</code> with every group opened, in order. */
	public static List<IGeom> flatten(IGeom geom) {
		List<IGeom> out = new ArrayList<IGeom>();
		flatten(geom, out);
		return out;
	}

	/** Adds to <code>out</code> the geometries of <code>geom</code> with every group opened, in order. */
	public static void flatten(IGeom geom, Collection<? super IGeom> out) {
		if (geom instanceof GeomGroup) {
			for (IGeom child : ((GeomGroup)geom).children)
				flatten(child, out);
		} else {
			out.add(geom);
		}
	}

	/** Returns the geometries as one: nothing, the only one, or a group. */
	public static IGeom group(List<? extends IGeom> geoms) {
		if (geoms.isEmpty()) return EmptyGeom.INSTANCE;
		if (geoms.size() == 1) return geoms.get(0);
		return new GeomGroup(geoms);
	}

	/**
	 * True if <code>xf</code> maps each coordinate axis onto a coordinate axis (moves, scales,
	 * quarter turns and mirrors in the axes).
	 */
	public static boolean isAxisAligned(Matrix4d xf) {
		boolean[] used = new boolean[3];
		for (int j = 0; j < 3; j++) {
			double[] col = { xf.getElement(0, j), xf.getElement(1, j), xf.getElement(2, j) };
			double big = Math.max(Math.abs(col[0]), Math.max(Math.abs(col[1]), Math.abs(col[2])));
			if (big == 0) return false;
			int k = -1;
			for (int i = 0; i < 3; i++) {
				if (Math.abs(col[i]) > big * 1e-12) {
					if (k >= 0) return false;
					k = i;
				}
			}
			if (used[k]) return false;
			used[k] = true;
		}
		return true;
	}
}
