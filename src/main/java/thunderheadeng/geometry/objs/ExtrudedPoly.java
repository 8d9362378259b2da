package thunderheadeng.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;

/**
 * The solid swept by a polygon moved along a vector. Its faces, all facing out, are the
 * base polygon, the far (top) polygon, then one side for each edge of each loop of the base,
 * loop by loop.
 */
public class ExtrudedPoly implements IGeom {
	static final long serialVersionUID = 1L;

	public final IPolygon poly;
	public final Vector3d extrusion;

	public ExtrudedPoly(IPolygon poly, Vector3d extrusion) {
		this.poly = poly;
		this.extrusion = new Vector3d(extrusion);
	}

	public void explode(int types, List<? super IPrimitive> out) {
		if ((types & FACES) == 0) return;
		// the base faces away from the extrusion, the top toward it
		boolean along = poly.getNormal().dot(extrusion) >= 0;
		Point3d[][] base = PolyUtil.getLoops(poly);
		Point3d[][] top = new Point3d[base.length][];
		for (int l = 0; l < base.length; l++) {
			top[l] = new Point3d[base[l].length];
			for (int i = 0; i < base[l].length; i++)
				top[l][i] = Util3D.add(base[l][i], extrusion);
		}
		Point3d[][] bottom = new Point3d[base.length][];
		for (int l = 0; l < base.length; l++) {
			bottom[l] = base[l].clone();
			if (along) PolyUtil.reverse(bottom[l]);
			else PolyUtil.reverse(top[l]);
		}
		out.add(new Polygon(bottom));
		out.add(new Polygon(top));
		for (Point3d[] loop : base) {
			for (int i = 0; i < loop.length; i++) {
				Point3d a = loop[i], b = loop[(i + 1) % loop.length];
				Point3d a2 = Util3D.add(a, extrusion), b2 = Util3D.add(b, extrusion);
				Point3d[] side = along ? new Point3d[] { a, b, b2, a2 } : new Point3d[] { a, a2, b2, b };
				out.add(new Polygon(new Point3d[][] { side }));
			}
		}
	}

	public int getNumPrims(int types) {
		if ((types & FACES) == 0) return 0;
		int n = 2;
		for (int l = 0; l < poly.getNumLoops(); l++)
			n += poly.getNumPoints(l);
		return n;
	}

	public AABox getBoundingBox(AABox box) {
		for (int l = 0; l < poly.getNumLoops(); l++) {
			for (int i = 0; i < poly.getNumPoints(l); i++) {
				Point3d p = poly.getPoint(l, i);
				box.add(p, Util3D.add(p, extrusion));
			}
		}
		return box;
	}

	public boolean isShell() {
		return false;
	}

	public IGeom transform(Matrix4d xf, XformOp op) {
		return new ExtrudedPoly(poly.transform(xf, op), Util3D.xform(xf, extrusion));
	}

	public String toString() {
		return "ExtrudedPoly(" + poly + ", " + extrusion + ")";
	}
}
