/*
 * Converts a geometry into the outside loader's form once, in the constructor: each polygon face
 * becomes an array of loops, and each loop an array of points fetched from the DataStore, while
 * other primitives are skipped. The getters then hand back these precomputed arrays.
 */
package eltabex.io.extloader;

import java.util.ArrayList;
import java.util.List;

import pyroloader.IPyroGeom;
import pyroloader.PyroPoint3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.IPrimitive;

/**
 * A geometry as the outside loader sees it: its polygon faces, with the points shared through
 * the {@link DataStore}.
 */
public class GeomWrapper implements IPyroGeom {
	private final List<PyroPoint3d[][]> d_faces = new ArrayList<PyroPoint3d[][]>();
	private final PyroPoint3d[] d_bounds;

	public GeomWrapper(DataStore store, IGeom geom) {
		List<IPrimitive> prims = new ArrayList<IPrimitive>();
		geom.explode(IGeom.FACES, prims);
		for (IPrimitive prim : prims) {
			if (!(prim instanceof IPolygon))
				continue;
			IPolygon poly = (IPolygon) prim;
			PyroPoint3d[][] loops = new PyroPoint3d[poly.getNumLoops()][];
			for (int l = 0; l < loops.length; l++) {
				loops[l] = new PyroPoint3d[poly.getNumPoints(l)];
				for (int i = 0; i < loops[l].length; i++)
					loops[l][i] = store.getPoint(poly.getPoint(l, i));
			}
			d_faces.add(loops);
		}
		AABox box = geom.getBoundingBox(new AABox());
		// An empty box gives a zero-length array instead of two corner points, so callers must
		// check the length before reading the bounds.
		d_bounds = box.isEmpty() ? new PyroPoint3d[0] : store.getPoints(box.getMin(), box.getMax());
	}

	public int getNumFaces() {
		return d_faces.size();
	}

	public PyroPoint3d[][] getFace(int f) {
		// Returns the stored loops array itself, so a caller that changes it changes this
		// wrapper's face.
		return d_faces.get(f);
	}

	public PyroPoint3d[] getBounds() {
		return d_bounds;
	}
}
