package eltabex.mv.tools;

import java.util.List;
import java.util.Map;

import eltabex.PyroMod;
import eltabex.domain.geom.ISurfObj;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Pair;

/**
 * The faces of the model's surface objects, in the order of their surface lists, kept while
 * an object's geometry stays the same.
 */
public class FaceCache {
	private final PyroMod d_domain;
	private final Map<ISurfObj, Pair<IGeom, IFace[]>> d_faces = new LinkedIdentityHashMap<ISurfObj, Pair<IGeom, IFace[]>>();

	public FaceCache(PyroMod domain) {
		d_domain = domain;
	}

	public IFace[] getFaces(ISurfObj obj) {
		IGeom geom = obj.getGeom();
		Pair<IGeom, IFace[]> cached = d_faces.get(obj);
		if (cached != null && cached.v1 == geom) {
			return cached.v2;
		}
		List<IPrimitive> prims = GeomUtil.explodeToTypes(geom, IGeom.FACES);
		IFace[] faces = prims.toArray(new IFace[prims.size()]);
		// only the model's own objects are kept: their geometry is replaced, never changed
		if (obj.getDomain() == d_domain) {
			d_faces.put(obj, new Pair<IGeom, IFace[]>(geom, faces));
		}
		return faces;
	}

	public void clear() {
		d_faces.clear();
	}
}
