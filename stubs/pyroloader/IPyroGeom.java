/*
 * Stand-in for the outside loader (pyroloader) that reads EltaBex model files and FDS files into a
 * host program through EltaBex's io.extloader.DataStore.
 */
package pyroloader;

/**
 * A shape: planar faces, each made of loops of points. Points that the model shares between
 * faces are the same PyroPoint3d objects.
 */
public interface IPyroGeom {
	int getNumFaces();

	/** The loops of face <code>f</code>: the outer loop first, then the loops of its holes. */
	PyroPoint3d[][] getFace(int f);

	/** The lowest and the highest corner of the shape's bounding box. */
	PyroPoint3d[] getBounds();
}
