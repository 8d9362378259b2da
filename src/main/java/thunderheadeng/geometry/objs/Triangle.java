package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.Util3D;

/**
 * A triangle face with corners <code>p1</code>, <code>p2</code>, <code>p3</code>, counterclockwise
 * about its normal.
 */
public class Triangle extends APolygon {
	static final long serialVersionUID = 1L;

	/** The corners; they are kept, not copied. */
	public final Point3d p1, p2, p3;

	public Triangle(Point3d p1, Point3d p2, Point3d p3) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}

	public int getNumLoops() {
		return 1;
	}

	public int getNumPoints(int loop) {
		return 3;
	}

	public Point3d getPoint(int loop, int ix) {
		return ix == 0 ? p1 : ix == 1 ? p2 : p3;
	}

	public IPolygon transform(Matrix4d xf, XformOp op) {
		Point3d a = Util3D.xform(xf, p1), b = Util3D.xform(xf, p2), c = Util3D.xform(xf, p3);
		return xf.determinant() < 0 ? new Triangle(a, c, b) : new Triangle(a, b, c);
	}

	public String toString() {
		return "Triangle(" + p1 + ", " + p2 + ", " + p3 + ")";
	}
}
