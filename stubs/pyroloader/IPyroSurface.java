/*
 * Stand-in for the outside loader (pyroloader) that reads EltaBex model files and FDS files into a
 * host program through EltaBex's io.extloader.DataStore.
 */
package pyroloader;

import java.awt.Color;

/** A surface (boundary condition) of the model. */
public interface IPyroSurface {
	String getName();

	Color getColor();
}
