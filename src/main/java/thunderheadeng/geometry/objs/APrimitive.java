package thunderheadeng.geometry.objs;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

/**
 * Base of the primitives: each is a geometry made of itself alone.
 */
public abstract class APrimitive implements IPrimitive {
	static final long serialVersionUID = 1L;

	/** The kind of this primitive: {@link IGeom#FACES}, {@link IGeom#EDGES} or {@link IGeom#VERTICES}. */
	protected abstract int getPrimType();

	public void explode(int types, List<? super IPrimitive> out) {
		if ((types & getPrimType()) != 0) out.add(this);
	}

	public int getNumPrims(int types) {
		return (types & getPrimType()) != 0 ? 1 : 0;
	}

	public boolean isShell() {
		return true;
	}

	public abstract void pickPoints(IIsectCollector coll, IIsectFilter filter, Object owner,
			Point3d start, Point3d end, Vector3d dir, ITest<AABox> pathTest);

	public abstract boolean intersectsBox(Object owner, IIsectFilter filter, ConvexHull hull);
}
