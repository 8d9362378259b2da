package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.util.HashPool;

/**
 * A solid axis-aligned box from <code>min</code> to <code>max</code>, made of 6 faces.
 * <p>
 * Faces are named by where they lie: 0 = -x, 1 = +x, 2 = -y, 3 = +y, 4 = -z, 5 = +z. The
 * <code>swizzle</code> records how the box was turned by the transforms that made it, so that
 * whatever is attached to its faces by index (surfaces, colors) turns with it: face index
 * <code>i</code> lies where name {@link #getIndexToNameFaceOrder()}<code>[i]</code> says. A box
 * never transformed has swizzle 0, where index and name agree.
 */
public class AABoxGeom implements IGeom {
	static final long serialVersionUID = 1L;

	/** Permutations of the axes, indexed by <code>swizzle / 8</code>. */
	private static final int[][] PERMS = {
		{ 0, 1, 2 }, { 0, 2, 1 }, { 1, 0, 2 }, { 1, 2, 0 }, { 2, 0, 1 }, { 2, 1, 0 } };

	/** The corners; they are kept, not copied, unless given in the wrong order. */
	public final Point3d min, max;
	/**
	 * Face turn: <code>swizzle / 8</code> picks the permutation taking each face-index axis to
	 * a world axis, and bit <code>a</code> of <code>swizzle % 8</code> swaps the low and high
	 * faces of index axis <code>a</code>.
	 */
	public final short swizzle;

	public AABoxGeom(Point3d min, Point3d max, int swizzle) {
		if (min.x <= max.x && min.y <= max.y && min.z <= max.z) {
			this.min = min;
			this.max = max;
		} else {
			this.min = new Point3d(Math.min(min.x, max.x), Math.min(min.y, max.y), Math.min(min.z, max.z));
			this.max = new Point3d(Math.max(min.x, max.x), Math.max(min.y, max.y), Math.max(min.z, max.z));
		}
		this.swizzle = (short)(swizzle >= 0 && swizzle < PERMS.length * 8 ? swizzle : 0);
	}

	/** The box filling <code>box</code>, not turned. */
	public AABoxGeom(AABox box) {
		this(box.getMin(), box.getMax(), 0);
	}

	/** Makes a box of this one's kind; subclasses that keep extra data override it. */
	protected AABoxGeom create(Point3d min, Point3d max, int swizzle) {
		return new AABoxGeom(min, max, swizzle);
	}

	/** Returns, for each face index, the name of the face (0 = -x ... 5 = +z) that it lies on. */
	public int[] getIndexToNameFaceOrder() {
		int[] perm = PERMS[swizzle >> 3];
		int flips = swizzle & 7;
		int[] names = new int[6];
		for (int i = 0; i < 6; i++) {
			int a = i / 2;
			int side = (i % 2) ^ ((flips >> a) & 1);
			names[i] = perm[a] * 2 + side;
		}
		return names;
	}

	/** Returns the face named <code>name</code> (0 = -x ... 5 = +z), wound to face out of the box. */
	private IPolygon getNamedFace(int name) {
		int axis = name / 2;
		double[] lo = { min.x, min.y, min.z };
		double[] hi = { max.x, max.y, max.z };
		double val = name % 2 == 0 ? lo[axis] : hi[axis];
		int u = (axis + 1) % 3, v = (axis + 2) % 3;
		Point3d[] pts = new Point3d[4];
		double[][] uv = { { lo[u], lo[v] }, { hi[u], lo[v] }, { hi[u], hi[v] }, { lo[u], hi[v] } };
		for (int i = 0; i < 4; i++) {
			double[] c = new double[3];
			c[axis] = val;
			c[u] = uv[i][0];
			c[v] = uv[i][1];
			pts[i] = new Point3d(c);
		}
		// (u, v) winds counterclockwise about +axis: the low face turns the other way
		if (name % 2 == 0) PolyUtil.reverse(pts);
		return new Polygon(new Point3d[][] { pts });
	}

	public void explode(int types, List<? super IPrimitive> out) {
		if ((types & FACES) == 0) return;
		for (int name : getIndexToNameFaceOrder())
			out.add(getNamedFace(name));
	}

	public int getNumPrims(int types) {
		return (types & FACES) != 0 ? 6 : 0;
	}

	public AABox getBoundingBox(AABox box) {
		return box.add(min, max);
	}

	public boolean isShell() {
		return false;
	}

	/**
	 * A transform that keeps the axes (or any transform, with {@link IGeom.XformOp#ALIGNED}) gives
	 * a box, turned to follow the transform; any other gives the exact image as a
	 * {@link TransformedGeom}.
	 */
	public IGeom transform(Matrix4d xf, XformOp op) {
		boolean aligned = GeomUtil.isAxisAligned(xf);
		if (!aligned && op != XformOp.ALIGNED)
			return new TransformedGeom(this, xf);
		AABox box = new AABox();
		box.add(Util3D.xform(xf, min), Util3D.xform(xf, max));
		return create(box.getMin(), box.getMax(), turn(xf));
	}

	/** Returns the swizzle after the turn of <code>xf</code>; this one if it does not map axes to axes. */
	private int turn(Matrix4d xf) {
		// where each world axis goes, and whether it reverses
		int[] to = new int[3];
		boolean[] rev = new boolean[3];
		boolean[] used = new boolean[3];
		for (int j = 0; j < 3; j++) {
			double[] col = { xf.getElement(0, j), xf.getElement(1, j), xf.getElement(2, j) };
			int k = Util3D.getClosestAxis(new Point3d(col));
			if (used[k] || col[k] == 0) return swizzle;
			used[k] = true;
			to[j] = k;
			rev[j] = col[k] < 0;
		}
		int[] perm = PERMS[swizzle >> 3];
		int[] newPerm = new int[3];
		int newFlips = 0;
		for (int a = 0; a < 3; a++) {
			int j = perm[a];
			newPerm[a] = to[j];
			boolean flip = (((swizzle & 7) >> a) & 1) == 1;
			if (flip != rev[j]) newFlips |= 1 << a;
		}
		for (int p = 0; p < PERMS.length; p++)
			if (PERMS[p][0] == newPerm[0] && PERMS[p][1] == newPerm[1] && PERMS[p][2] == newPerm[2])
				return p * 8 + newFlips;
		return swizzle;
	}

	public AABoxGeom optimize(IPointOptimizer opt) {
		Point3d a = opt.optimize(min), b = opt.optimize(max);
		return a == min && b == max ? this : create(a, b, swizzle);
	}

	/** Returns this box with its corners replaced by the pool's shared points. */
	public AABoxGeom optimize(HashPool<Point3d> pool) {
		return optimize(pool::get);
	}

	/** Handles that move each of the box's six faces along its axis. */
	public Collection<? extends IHandle> generateManipHandles() {
		SideHandle.IFactory factory = new SideHandle.IFactory() {
			public IGeom create(Point3d lo, Point3d hi) {
				return AABoxGeom.this.create(lo, hi, swizzle);
			}
		};
		List<IHandle> handles = new ArrayList<IHandle>(6);
		for (int axis = 0; axis < 3; axis++) {
			handles.add(new SideHandle(this, min, max, axis, 0, factory));
			handles.add(new SideHandle(this, min, max, axis, 1, factory));
		}
		return handles;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + min + ", " + max + ", " + swizzle + ")";
	}
}
