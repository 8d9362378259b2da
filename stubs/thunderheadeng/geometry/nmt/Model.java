// Stand-in for the maker's polyhedral boolean engine (non-manifold topology model), which
// is not available. It keeps the polygon faces it is given; BooleanOp cannot combine models.
package thunderheadeng.geometry.nmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.Point;

/**
 * A polyhedral model: a list of polygon faces, each tagged with a group number.
 */
public class Model {
	private final List<Face> d_faces = new ArrayList<Face>();

	/** Adds a face with one loop through <code>verts</code>, in group <code>group</code>. */
	public void addPolygonFace(int group, Plane3d plane, Point3d[] verts) {
		List<EdgeUse> edges = new ArrayList<EdgeUse>(verts.length);
		for (int i = 0; i < verts.length; i++)
			edges.add(new EdgeUse(new Point(verts[i]), new Point(verts[(i + 1) % verts.length])));
		List<FaceLoop> loops = new ArrayList<FaceLoop>(1);
		loops.add(new FaceLoop(edges));
		d_faces.add(new Face(plane, loops, new int[] { group }));
	}

	/** The faces (unmodifiable). */
	public List<Face> getFaces() {
		return Collections.unmodifiableList(d_faces);
	}

	public AABox getBoundingBox() {
		AABox box = new AABox();
		for (Face f : d_faces)
			for (FaceLoop loop : f.edgeLoops)
				for (EdgeUse e : loop.edges)
					box.add(e.v1().loc);
		return box;
	}
}
