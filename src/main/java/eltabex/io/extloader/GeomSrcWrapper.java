package eltabex.io.extloader;

import java.util.ArrayList;
import java.util.List;

import pyroloader.IPyroGeom;
import pyroloader.IPyroGeomSrc;
import pyroloader.IPyroSurface;

import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.ISurfObj;
import eltabex.geom.IGeomSource;

/**
 * A mesh, model object or group of the model as the outside loader sees it. The shape of an
 * FDS object is its display geometry, so holes are cut out of obstructions when the load
 * options ask for it.
 */
public class GeomSrcWrapper implements IPyroGeomSrc {
	private final DataStore d_store;
	private final IPyroObject d_obj;

	public GeomSrcWrapper(DataStore store, IPyroObject obj) {
		d_store = store;
		d_obj = obj;
	}

	public String getName() {
		return (d_obj instanceof INamed) ? ((INamed) d_obj).getName() : d_obj.toString();
	}

	public String getType() {
		return d_obj.getClass().getSimpleName();
	}

	public IPyroGeom getGeom() {
		if (d_obj instanceof FDSObject)
			return d_store.getGeom(((FDSObject) d_obj).getDisplayGeom(d_store.getDisplayProps()).geom);
		if (d_obj instanceof IGeomSource)
			return d_store.getGeom(((IGeomSource) d_obj).getGeom());
		return null;
	}

	public IPyroSurface[] getSurfaces() {
		if (!(d_obj instanceof ISurfObj))
			return new IPyroSurface[0];
		Surface[] surfs = ((ISurfObj) d_obj).getSurfaces();
		IPyroSurface[] result = new IPyroSurface[surfs.length];
		for (int i = 0; i < surfs.length; i++)
			result[i] = (surfs[i] == null) ? null : d_store.getSurface(surfs[i]);
		return result;
	}

	public List<IPyroGeomSrc> getChildren() {
		List<IPyroGeomSrc> result = new ArrayList<IPyroGeomSrc>();
		if (d_obj instanceof Composite) {
			for (IPyroObject member : ((Composite<?>) d_obj).getMembers()) {
				if (d_store.include(member))
					result.add(new GeomSrcWrapper(d_store, member));
			}
		}
		return result;
	}
}
