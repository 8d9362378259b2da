package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * A planar polygon face: an outer loop of points and, after it, the loops of its holes.
 * The outer loop winds counterclockwise seen from the front (against the normal), holes clockwise.
 */
public interface IPolygon extends IFace {
	public int getNumLoops();

	public int getNumPoints(int loop);

	/** Returns point <code>ix</code> of loop <code>loop</code>; do not change it. */
	public Point3d getPoint(int loop, int ix);

	public IPolygon transform(Matrix4d xf, XformOp op);
}
