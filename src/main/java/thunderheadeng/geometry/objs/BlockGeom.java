package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * A box that marks a region of space rather than a solid object: it stays axis-aligned
 * under every transform, covering the bounds of its image.
 */
public class BlockGeom extends AABoxGeom {
	static final long serialVersionUID = 1L;

	public BlockGeom(Point3d min, Point3d max, int swizzle) {
		super(min, max, swizzle);
	}

	protected AABoxGeom create(Point3d min, Point3d max, int swizzle) {
		return new BlockGeom(min, max, swizzle);
	}

	public IGeom transform(Matrix4d xf, XformOp op) {
		return super.transform(xf, XformOp.ALIGNED);
	}

	public IDOF getDOF() {
		return IDOF.ALIGNED;
	}
}
