package thunderheadeng.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;

/**
 * An indexed mesh of primitives of one dimension <code>dim</code>: triangles (2), line
 * segments (1) or points (0). Each primitive takes <code>dim + 1</code> consecutive entries of
 * <code>indices</code>, indexes into <code>vertices</code>. A mesh of triangles is a solid
 * unless its flags hold {@link #FLAG_SHELL}.
 */
public class Mesh implements IGeom {
	static final long serialVersionUID = 1L;

	/** Flag: the mesh is an open surface, not the boundary of a solid. */
	public static final int FLAG_SHELL = 1;

	public final Point3d[] vertices;
	public final int[] indices;
	public final byte dim;
	public final int flags;

	public Mesh(Point3d[] vertices, int[] indices, byte dim, int flags) {
		this.vertices = vertices;
		this.indices = indices;
		this.dim = dim;
		this.flags = flags;
	}

	private int getPrimType() {
		return dim == 2 ? FACES : dim == 1 ? EDGES : VERTICES;
	}

	public void explode(int types, List<? super IPrimitive> out) {
		if ((types & getPrimType()) == 0) return;
		int step = dim + 1;
		for (int i = 0; i + dim < indices.length; i += step) {
			Point3d a = vertices[indices[i]];
			if (dim == 2) out.add(new Triangle(a, vertices[indices[i + 1]], vertices[indices[i + 2]]));
			else if (dim == 1) out.add(new LineSeg(a, vertices[indices[i + 1]]));
			else out.add(new Point(a));
		}
	}

	public int getNumPrims(int types) {
		return (types & getPrimType()) != 0 ? indices.length / (dim + 1) : 0;
	}

	public AABox getBoundingBox(AABox box) {
		for (int ix : indices)
			box.add(vertices[ix]);
		return box;
	}

	public boolean isShell() {
		return dim < 2 || (flags & FLAG_SHELL) != 0;
	}

	public IGeom transform(Matrix4d xf, XformOp op) {
		Point3d[] verts = new Point3d[vertices.length];
		for (int i = 0; i < verts.length; i++)
			verts[i] = Util3D.xform(xf, vertices[i]);
		int[] ixs = indices;
		// a mirror turns the triangles inside out: wind them back
		if (dim == 2 && xf.determinant() < 0) {
			ixs = indices.clone();
			for (int i = 0; i + 2 < ixs.length; i += 3) {
				int t = ixs[i + 1];
				ixs[i + 1] = ixs[i + 2];
				ixs[i + 2] = t;
			}
		}
		return new Mesh(verts, ixs, dim, flags);
	}

	public String toString() {
		return "Mesh(" + vertices.length + " vertices, " + getNumPrims(ALL_PRIMS) + " primitives)";
	}
}
