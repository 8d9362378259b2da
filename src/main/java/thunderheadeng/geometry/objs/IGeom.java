package thunderheadeng.geometry.objs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

/**
 * A geometry: an immutable list of primitives (faces, edges and vertices). Transforming or
 * editing a geometry makes a new one.
 * <p>
 * Primitive kinds are given as bit sets: {@link #FACES} (1), {@link #EDGES} (2) and
 * {@link #VERTICES} (4). The primitives are a geometry's own: the edges and corners of its
 * faces are not counted as separate primitives, so a box has 6 primitives, all faces.
 */
public interface IGeom extends Serializable {
	public static final int FACES = 1;
	public static final int EDGES = 2;
	public static final int VERTICES = 4;
	public static final int ALL_PRIMS = FACES | EDGES | VERTICES;

	/**
	 * How a transform that does not keep the coordinate axes is applied to geometry that
	 * is axis-aligned by nature (boxes, axis-aligned rectangles).
	 */
	public enum XformOp {
		/** The result is the exact image of the geometry, whatever type that takes. */
		EXACT,
		/** Axis-aligned geometry stays axis-aligned, covering the bounds of its image. */
		ALIGNED
	}

	/** Grows <code>box</code> to hold this geometry, and returns it. */
	public AABox getBoundingBox(AABox box);

	/** Adds to <code>out</code>, in order, this geometry's primitives of the given kinds. */
	public void explode(int types, List<? super IPrimitive> out);

	/** Returns the number of this geometry's primitives of the given kinds. */
	public default int getNumPrims(int types) {
		List<IPrimitive> prims = new ArrayList<IPrimitive>();
		explode(types, prims);
		return prims.size();
	}

	/** True if the geometry encloses no volume (a surface, lines or points). */
	public boolean isShell();

	/** Returns this geometry transformed by the affine transform <code>xf</code>. */
	public IGeom transform(Matrix4d xf, XformOp op);

	/** Returns this geometry transformed exactly by <code>xf</code>. */
	public default IGeom transform(Matrix4d xf) {
		return transform(xf, XformOp.EXACT);
	}

	/** Returns this geometry with its points replaced by the optimizer's shared instances. */
	public default IGeom optimize(IPointOptimizer opt) {
		return this;
	}

	/** The transforms this geometry accepts. */
	public default IDOF getDOF() {
		return IDOF.FREE;
	}

	/** Returns the handles by which the geometry can be edited in a view. */
	public default Collection<? extends IHandle> generateManipHandles() {
		return Collections.<IHandle>emptyList();
	}

	/**
	 * Reports to <code>coll</code>, for <code>owner</code>, the points where the ray from
	 * <code>start</code> to <code>end</code> (direction <code>dir</code>) hits this geometry's
	 * faces, and the points of its edges and vertices nearest the ray, of the kinds that
	 * <code>filter</code> accepts. <code>pathTest</code>, if not null, culls primitives whose
	 * bounds the ray's path misses.
	 */
	public default void pickPoints(IIsectCollector coll, IIsectFilter filter, Object owner,
			Point3d start, Point3d end, Vector3d dir, ITest<AABox> pathTest) {
		List<IPrimitive> prims = new ArrayList<IPrimitive>();
		explode(ALL_PRIMS, prims);
		for (IPrimitive prim : prims)
			prim.pickPoints(coll, filter, owner, start, end, dir, pathTest);
	}

	/**
	 * True if any of this geometry's primitives, of the kinds that <code>filter</code> accepts,
	 * lies at least partly in <code>hull</code>.
	 */
	public default boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull hull) {
		List<IPrimitive> prims = new ArrayList<IPrimitive>();
		explode(ALL_PRIMS, prims);
		for (IPrimitive prim : prims)
			if (prim.intersectsBox(owner, filter, hull)) return true;
		return false;
	}
}
