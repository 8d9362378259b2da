package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;

import thunderheadeng.geometry.AABox;

/**
 * A geometry under an affine transform that its own type cannot represent (a box turned
 * off the axes). Its primitives are its base's, transformed, in the same order.
 */
public class TransformedGeom implements IProxyGeom {
	static final long serialVersionUID = 1L;

	private final IGeom d_base;
	private final Matrix4d d_xform;

	public TransformedGeom(IGeom base, Matrix4d xform) {
		d_base = base;
		d_xform = new Matrix4d(xform);
	}

	public IGeom getBase() {
		return d_base;
	}

	/** Returns a copy of the transform applied to the base. */
	public Matrix4d getXform() {
		return new Matrix4d(d_xform);
	}

	public void explode(int types, List<? super IPrimitive> out) {
		List<IPrimitive> prims = new ArrayList<IPrimitive>();
		d_base.explode(types, prims);
		for (IPrimitive prim : prims) {
			IGeom g = prim.transform(d_xform, XformOp.EXACT);
			if (g instanceof IPrimitive) out.add((IPrimitive)g);
			else g.explode(types, out);
		}
	}

	public int getNumPrims(int types) {
		return d_base.getNumPrims(types);
	}

	public AABox getBoundingBox(AABox box) {
		List<IPrimitive> prims = new ArrayList<IPrimitive>();
		explode(ALL_PRIMS, prims);
		for (IPrimitive prim : prims)
			prim.getBoundingBox(box);
		return box;
	}

	public boolean isShell() {
		return d_base.isShell();
	}

	/** Composes the transforms; when the whole no longer needs a proxy, the base takes it itself. */
	public IGeom transform(Matrix4d xf, XformOp op) {
		Matrix4d m = new Matrix4d();
		m.mul(xf, d_xform);
		if (GeomUtil.isAxisAligned(m))
			return d_base.transform(m, op);
		return new TransformedGeom(d_base, m);
	}

	public String toString() {
		return "TransformedGeom(" + d_base + ", " + d_xform + ")";
	}
}
