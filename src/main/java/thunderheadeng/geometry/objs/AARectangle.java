package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.manip.IHandle;

/**
 * A rectangle in a plane normal to a coordinate axis. <code>d_plane</code> is that axis
 * (0 = x, 1 = y, 2 = z) and <code>d_planeVal</code> the plane's coordinate on it. The
 * rectangle spans [<code>d_minx</code>, <code>d_maxx</code>] x [<code>d_miny</code>,
 * <code>d_maxy</code>] on the two other axes, in order: (y, z) for an x plane, (x, z) for a
 * y plane, (x, y) for a z plane. Its normal points along the positive axis.
 */
public class AARectangle extends APolygon {
	static final long serialVersionUID = 1L;

	public final byte d_plane;
	public final double d_planeVal;
	public final double d_minx, d_miny, d_maxx, d_maxy;

	/** The unit square at the origin of the z = 0 plane. */
	public AARectangle() {
		this((byte)2, 0, 0, 0, 1, 1);
	}

	public AARectangle(byte plane, double planeVal, double minx, double miny, double maxx, double maxy) {
		d_plane = plane;
		d_planeVal = planeVal;
		d_minx = minx;
		d_miny = miny;
		d_maxx = maxx;
		d_maxy = maxy;
	}

	/**
	 * Returns the rectangle with corners <code>min</code> and <code>max</code>, which must agree on
	 * exactly one coordinate (the plane's); null if they agree on none or on more than one.
	 */
	public static AARectangle construct(Point3d min, Point3d max) {
		double[] lo = { Math.min(min.x, max.x), Math.min(min.y, max.y), Math.min(min.z, max.z) };
		double[] hi = { Math.max(min.x, max.x), Math.max(min.y, max.y), Math.max(min.z, max.z) };
		int plane = -1;
		for (int a = 0; a < 3; a++) {
			if (lo[a] != hi[a]) continue;
			if (plane >= 0) return null;
			plane = a;
		}
		if (plane < 0) return null;
		int u = plane == 0 ? 1 : 0;
		int v = plane == 2 ? 1 : 2;
		return new AARectangle((byte)plane, lo[plane], lo[u], lo[v], hi[u], hi[v]);
	}

	/** Returns the 3D point at rectangle coordinates (a, b). */
	private Point3d toPoint(double a, double b) {
		switch (d_plane) {
		case 0: return new Point3d(d_planeVal, a, b);
		case 1: return new Point3d(a, d_planeVal, b);
		default: return new Point3d(a, b, d_planeVal);
		}
	}

	public int getNumLoops() {
		return 1;
	}

	public int getNumPoints(int loop) {
		return 4;
	}

	/** Returns a new point for corner <code>ix</code>, wound counterclockwise about the normal. */
	public Point3d getPoint(int loop, int ix) {
		// on a y plane the (x, z) axes wind clockwise about +y, so walk the corners the other way
		int c = d_plane == 1 ? (4 - ix) % 4 : ix;
		switch (c) {
		case 0: return toPoint(d_minx, d_miny);
		case 1: return toPoint(d_maxx, d_miny);
		case 2: return toPoint(d_maxx, d_maxy);
		default: return toPoint(d_minx, d_maxy);
		}
	}

	public Vector3d getNormal() {
		Vector3d n = new Vector3d();
		if (d_plane == 0) n.x = 1;
		else if (d_plane == 1) n.y = 1;
		else n.z = 1;
		return n;
	}

	public AABox getBoundingBox(AABox box) {
		return box.add(toPoint(d_minx, d_miny), toPoint(d_maxx, d_maxy));
	}

	/** Adds the four edges of the rectangle to <code>out</code>. */
	public void getBoundary(Collection<? super IPrimitive> out) {
		for (int i = 0; i < 4; i++)
			out.add(new LineSeg(getPoint(0, i), getPoint(0, (i + 1) % 4)));
	}

	/**
	 * A transform that keeps the axes (or any transform, with {@link IGeom.XformOp#ALIGNED}) gives
	 * the rectangle covering the transformed corners; any other gives a general polygon.
	 */
	public IPolygon transform(Matrix4d xf, XformOp op) {
		if (op == XformOp.ALIGNED || GeomUtil.isAxisAligned(xf)) {
			AABox box = new AABox();
			for (int i = 0; i < 4; i++)
				box.add(Util3D.xform(xf, getPoint(0, i)));
			AARectangle rect = construct(box.getMin(), box.getMax());
			if (rect != null) return rect;
		}
		return super.transform(xf, op);
	}

	/** Handles that move each of the rectangle's four edges within its plane. */
	public Collection<? extends IHandle> generateManipHandles() {
		final Point3d min = toPoint(d_minx, d_miny);
		final Point3d max = toPoint(d_maxx, d_maxy);
		SideHandle.IFactory factory = new SideHandle.IFactory() {
			public IGeom create(Point3d lo, Point3d hi) throws Exception {
				AARectangle rect = construct(lo, hi);
				if (rect == null) throw new Exception("The rectangle has no area.");
				return rect;
			}
		};
		List<IHandle> handles = new ArrayList<IHandle>(4);
		for (int axis = 0; axis < 3; axis++) {
			if (axis == d_plane) continue;
			handles.add(new SideHandle(this, min, max, axis, 0, factory));
			handles.add(new SideHandle(this, min, max, axis, 1, factory));
		}
		return handles;
	}

	public String toString() {
		return "AARectangle(" + "xyz".charAt(d_plane) + "=" + d_planeVal + ", [" + d_minx + ", " + d_miny
			+ "] - [" + d_maxx + ", " + d_maxy + "])";
	}
}
