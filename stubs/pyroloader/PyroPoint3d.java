/*
 * Stand-in for the outside loader (pyroloader) that reads EltaBex model files and FDS files into a
 * host program through EltaBex's io.extloader.DataStore.
 */
package pyroloader;

/** A point of the model, in metres. */
public class PyroPoint3d {
	public final double x, y, z;

	public PyroPoint3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
