/*
 * Serves a PyroMod, loaded from a model file or an FDS file, through the IPyroDataStore interface.
 * One of the read methods must run first, because it stores the load options that initApp,
 * include, getGeomObjs and getDisplayProps read. Surfaces, geometry and points are wrapped on
 * demand, and each wrapper is cached so that asking again for the same source object returns the
 * same wrapper.
 */
package eltabex.io.extloader;

import java.awt.Component;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import javax.vecmath.Point3d;

import pyroloader.IPyroDataStore;
import pyroloader.IPyroGeom;
import pyroloader.IPyroGeomSrc;
import pyroloader.IPyroSurface;
import pyroloader.PyroLoadOptions;
import pyroloader.PyroPoint3d;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.geom.IPyroDisplayProps;
import eltabex.io.ImportFDSFile;

import thunderheadeng.geometry.objs.IGeom;

public class DataStore implements IPyroDataStore {
	private final PyroMod d_model;
	private final Map<IGeom, IPyroGeom> d_geomMap;
	private final Map<Surface, IPyroSurface> d_surfMap;
	/**
	 * Geometry and surface wrappers are keyed by object identity. Points are keyed by Point3d
	 * value equality, so two distinct Point3d objects at (1,2,3) share one PyroPoint3d.
	 */
	private final Map<Point3d, PyroPoint3d> d_pMap;
	private PyroLoadOptions d_loadOptions;

	public String getEltaBexRevision() {
		return "2015.2.0512";
	}

	public DataStore() {
		d_model = new PyroMod(true);
		d_geomMap = new IdentityHashMap<IGeom, IPyroGeom>();
		d_surfMap = new IdentityHashMap<Surface, IPyroSurface>();
		d_pMap = new HashMap<Point3d, PyroPoint3d>();
	}

	private void initApp() {
		// The EltaBex object is built only for what its constructor does and is then discarded; it
		// reads d_loadOptions, so the options must be set first.
		@SuppressWarnings("unused")
		EltaBex ps = new EltaBex(d_loadOptions.getAppName(),
				d_loadOptions.getInstallDir(), d_loadOptions.getActiveFrame());
	}

	public void readEltaBex(String pygFile, PyroLoadOptions options)
			throws Exception {
		readEltaBex(null, pygFile, options);
	}

	public void readEltaBex(Component parent, String pygFile,
			PyroLoadOptions options) throws Exception {
		// The options are applied to the model and stored before initApp, which reads them.
		d_model.updateGeomSearchesEnabled(options.cutHoles());
		d_loadOptions = options;

		initApp();

		d_model.openModelFile(parent, pygFile);
	}

	public void readFDS(String fdsFile, PyroLoadOptions options)
			throws Exception {
		readFDS(null, fdsFile, options);
	}

	public void readFDS(Component parent, String fdsFile,
			PyroLoadOptions options) throws Exception {
		d_model.updateGeomSearchesEnabled(options.cutHoles());
		d_loadOptions = options;

		initApp();

		// A false result is reported as CancellationException rather than as a normal return.
		if (!ImportFDSFile.readFDSFile(parent, null, fdsFile, d_model, false)) {
			throw new CancellationException();
		}
	}

	public PyroMod getModel() {
		return d_model;
	}

	public IPyroDisplayProps getDisplayProps() {
		// Each call makes a new object with fixed 0.1 curve and face errors and no rasterizer;
		// getCutHoles reads whichever options were stored most recently.
		return new IPyroDisplayProps() {
			public double getCurveError() {
				return 0.1;
			}

			public double getFaceError() {
				return 0.1;
			}

			@Override
			public FDSRasterization getRasterizer() {
				return null;
			}

			@Override
			public boolean getCutHoles() {
				return d_loadOptions.cutHoles();
			}
		};
	}

	public Collection<IPyroSurface> getSurfaces() {
		List<IPyroSurface> result = new ArrayList<IPyroSurface>();
		for (Surface surf : d_model.getSurfaceMgr().flatten()) {
			// Going through getSurface means repeated calls hand back the same cached wrappers.
			result.add(getSurface(surf));
		}

		return result;
	}

	public IPyroSurface getSurface(Surface surf) {
		IPyroSurface result = d_surfMap.get(surf);
		if (result == null) {
			result = new SurfWrapper(this, surf);
			d_surfMap.put(surf, result);
		}

		return result;
	}

	public IPyroGeom getGeom(IGeom g) {
		IPyroGeom result = d_geomMap.get(g);
		if (result == null) {
			result = new GeomWrapper(this, g);
			d_geomMap.put(g, result);
		}

		return result;
	}

	public PyroPoint3d getPoint(Point3d p) {
		PyroPoint3d result = d_pMap.get(p);
		if (result == null) {
			result = new PyroPoint3d(p.x, p.y, p.z);
			d_pMap.put(p, result);
		}

		return result;
	}

	/**
	 * The result keeps the input order and length; no arguments give an empty array.
	 */
	public PyroPoint3d[] getPoints(Point3d... points) {
		PyroPoint3d[] result = new PyroPoint3d[points.length];
		for (int i = 0; i < points.length; i++) {
			result[i] = getPoint(points[i]);
		}

		return result;
	}

	public PyroLoadOptions getLoadOptions() {
		return d_loadOptions;
	}

	private int count(Class<? extends IModelObj> cls) {
		// Only the obstruction tree is searched, so grids are never part of these counts.
		return d_model.getObstructions().flatten(cls).size();
	}

	public void printSummary(PrintStream out) {
		out.println("Num Grids: " + d_model.getGridManager().flatten().size());
		out.println("Num Generic: " + count(GenericGeomSrc.class));
		out.println("Num Vents: " + count(Vent.class));
		out.println("Num Obstructions: " + count(IObstruction.class));
		out.println("Num Holes: " + count(IHole.class));
	}

	public boolean include(IPyroObject obj) {
		// Enabled objects are always included; disabled ones only when the options ask for them.
		return obj.isEnabled() || d_loadOptions.includeDisabled();
	}

	public Collection<IPyroGeomSrc> getGeomObjs() {
		// The capacity counts every grid plus the top-level obstruction members; excluded objects
		// just leave the list shorter.
		List<IPyroGeomSrc> result = new ArrayList<IPyroGeomSrc>(d_model
				.getGridManager().flatten().size()
				+ d_model.getObstructions().getMembers().size());

		for (Grid g : d_model.getGridManager().flatten()) {
			if (!include(g))
				continue;
			// Grids come before obstructions, and a new GeomSrcWrapper is made each call rather
			// than cached.
			result.add(new GeomSrcWrapper(this, g));
		}

		// Only direct members are visited here, while the grids above are flattened.
		for (IPyroObject o : d_model.getObstructions().getMembers()) {
			if (!include(o))
				continue;
			result.add(new GeomSrcWrapper(this, o));
		}

		return result;
	}
}
