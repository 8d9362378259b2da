package thunderheadeng.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;

/**
 * A straight wall standing on a line: a box <code>thickness</code> thick beside (or
 * centered on) the line, seen from above, and <code>height</code> high. It has the 6 faces of
 * {@link #toExtrudedPoly()}.
 */
public class WallGeom implements IGeom {
	static final long serialVersionUID = 1L;

	/** Which side of its line, looking from the line's start to its end, the wall stands on. */
	public enum Alignment {
		LEFT, CENTER, RIGHT
	}

	public final LineSeg line;
	public final Alignment alignment;
	public final double thickness;
	public final double height;

	public WallGeom(LineSeg line, Alignment alignment, double thickness, double height) {
		this.line = line;
		this.alignment = alignment;
		this.thickness = thickness;
		this.height = height;
	}

	/** The same solid as an upward extrusion of its footprint. */
	public ExtrudedPoly toExtrudedPoly() {
		Vector3d left = new Vector3d(-(line.p2.y - line.p1.y), line.p2.x - line.p1.x, 0);
		if (left.lengthSquared() == 0) left.set(0, 1, 0);
		else left.normalize();
		double lo, hi;
		if (alignment == Alignment.LEFT) {
			lo = 0;
			hi = thickness;
		} else if (alignment == Alignment.RIGHT) {
			lo = -thickness;
			hi = 0;
		} else {
			lo = -thickness * 0.5;
			hi = thickness * 0.5;
		}
		// start, end, then back along the left side: counterclockwise seen from above
		Point3d[] foot = {
			Util3D.add(line.p1, Util3D.scale(left, lo)),
			Util3D.add(line.p2, Util3D.scale(left, lo)),
			Util3D.add(line.p2, Util3D.scale(left, hi)),
			Util3D.add(line.p1, Util3D.scale(left, hi)) };
		return new ExtrudedPoly(new Polygon(new Point3d[][] { foot }), new Vector3d(0, 0, height));
	}

	public void explode(int types, List<? super IPrimitive> out) {
		toExtrudedPoly().explode(types, out);
	}

	public int getNumPrims(int types) {
		return (types & FACES) != 0 ? 6 : 0;
	}

	public AABox getBoundingBox(AABox box) {
		return toExtrudedPoly().getBoundingBox(box);
	}

	public boolean isShell() {
		return false;
	}

	/**
	 * A transform that keeps "up" and moves, turns or mirrors the plan rigidly gives a wall;
	 * any other gives the exact image of the wall's solid.
	 */
	public IGeom transform(Matrix4d xf, XformOp op) {
		double a = xf.m00, b = xf.m01, c = xf.m10, d = xf.m11;
		boolean keepsUp = xf.m02 == 0 && xf.m12 == 0 && xf.m20 == 0 && xf.m21 == 0 && xf.m22 == 1;
		boolean rigid = Math.abs(a * a + c * c - 1) < 1e-9 && Math.abs(b * b + d * d - 1) < 1e-9
			&& Math.abs(a * b + c * d) < 1e-9;
		if (!keepsUp || !rigid)
			return toExtrudedPoly().transform(xf, op);
		Alignment align = alignment;
		// a mirror swaps left and right
		if (a * d - b * c < 0)
			align = alignment == Alignment.LEFT ? Alignment.RIGHT
				: alignment == Alignment.RIGHT ? Alignment.LEFT : Alignment.CENTER;
		return new WallGeom((LineSeg)line.transform(xf, op), align, thickness, height);
	}

	public String toString() {
		return "WallGeom(" + line + ", " + alignment + ", " + thickness + ", " + height + ")";
	}
}
