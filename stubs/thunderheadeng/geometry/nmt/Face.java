// Stand-in for the maker's polyhedral boolean engine (non-manifold topology model), which
// is not available: a plain face record.
package thunderheadeng.geometry.nmt;

import java.util.Collections;
import java.util.List;

import thunderheadeng.geometry.Plane3d;

/**
 * A planar face of a {@link Model}: its plane, its edge loops (outer loop first) and the
 * groups it belongs to.
 */
public class Face {
	public final Plane3d plane;
	public final List<FaceLoop> edgeLoops;
	public final int[] groups;

	public Face(Plane3d plane, List<FaceLoop> edgeLoops, int[] groups) {
		this.plane = plane;
		this.edgeLoops = Collections.unmodifiableList(edgeLoops);
		this.groups = groups;
	}
}
