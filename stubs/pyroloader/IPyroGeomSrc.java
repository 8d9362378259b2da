/*
 * Stand-in for the outside loader (pyroloader) that reads EltaBex model files and FDS files into a
 * host program through EltaBex's io.extloader.DataStore.
 */
package pyroloader;

import java.util.List;

/** An object of the model that has a shape (mesh, obstruction, hole, vent, ...), or a group of them. */
public interface IPyroGeomSrc {
	String getName();

	/** The kind of object: "Grid", "Obstruction", "Hole", "Vent", ..., "ModelComposite" for a group. */
	String getType();

	/** The shape, or null for a group. */
	IPyroGeom getGeom();

	/** The surfaces of the faces, one per face or one for all; empty if the object has none. */
	IPyroSurface[] getSurfaces();

	/** The members of a group (empty for an object). */
	List<IPyroGeomSrc> getChildren();
}
