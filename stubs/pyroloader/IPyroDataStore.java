/*
 * Stand-in for the outside loader (pyroloader) that reads EltaBex model files and FDS files into a
 * host program through EltaBex's io.extloader.DataStore: the interfaces the host sees.
 */
package pyroloader;

import java.io.PrintStream;
import java.util.Collection;

/**
 * What the host asks of EltaBex: read a model, then hand out its surfaces and the objects with
 * geometry.
 */
public interface IPyroDataStore {
	/** The EltaBex revision that reads the files. */
	String getEltaBexRevision();

	/** Reads an EltaBex model file, of this or an older version. */
	void readEltaBex(String file, PyroLoadOptions options) throws Exception;

	/** Reads an FDS input file. */
	void readFDS(String file, PyroLoadOptions options) throws Exception;

	Collection<IPyroSurface> getSurfaces();

	/** The meshes, then the objects and groups at the top of the model's geometry. */
	Collection<IPyroGeomSrc> getGeomObjs();

	/** Prints how many meshes and objects of each kind the model has. */
	void printSummary(PrintStream out);
}
