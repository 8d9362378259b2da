// Stand-in for the maker's polyhedral boolean engine (non-manifold topology model), which
// is not available: a plain loop record.
package thunderheadeng.geometry.nmt;

import java.util.Collections;
import java.util.List;

/**
 * A closed loop of edges around a face, in order.
 */
public class FaceLoop {
	public final List<EdgeUse> edges;

	public FaceLoop(List<EdgeUse> edges) {
		this.edges = Collections.unmodifiableList(edges);
	}
}
