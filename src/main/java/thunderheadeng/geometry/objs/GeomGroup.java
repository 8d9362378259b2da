/*
 * Treats a list of geometries as one by passing each query to the children in list order: explode
 * and bounds add into the caller's list or box, counts are summed, and transform and optimize
 * build a new group.
 */
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;

import thunderheadeng.geometry.AABox;

/**
 * A list of geometries taken as one; its primitives are its children's, in order.
 */
public class GeomGroup implements IGeom {
	static final long serialVersionUID = 1L;

	/** The children (unmodifiable). */
	public final List<IGeom> children;

	public GeomGroup(List<? extends IGeom> children) {
		// Copied before wrapping, so later changes to the caller's list do not reach the group.
		this.children = Collections.unmodifiableList(new ArrayList<IGeom>(children));
	}

	public void explode(int types, List<? super IPrimitive> out) {
		for (IGeom child : children)
			child.explode(types, out);
	}

	public int getNumPrims(int types) {
		int n = 0;
		for (IGeom child : children)
			n += child.getNumPrims(types);
		return n;
	}

	public AABox getBoundingBox(AABox box) {
		for (IGeom child : children)
			child.getBoundingBox(box);
		return box;
	}

	/** A shell unless every child is a solid. */
	public boolean isShell() {
		for (IGeom child : children)
			if (child.isShell()) return true;
		// Reached only when no child is a shell, so an empty group counts as a shell.
		return children.isEmpty();
	}

	public IGeom transform(Matrix4d xf, XformOp op) {
		List<IGeom> out = new ArrayList<IGeom>(children.size());
		for (IGeom child : children)
			out.add(child.transform(xf, op));
		return new GeomGroup(out);
	}

	public IGeom optimize(IPointOptimizer opt) {
		List<IGeom> out = new ArrayList<IGeom>(children.size());
		boolean changed = false;
		for (IGeom child : children) {
			IGeom c = child.optimize(opt);
			changed |= c != child;
			out.add(c);
		}
		// Keeps this group when each child came back as the same instance.
		return changed ? new GeomGroup(out) : this;
	}

	/** The freedom that every child allows. */
	public IDOF getDOF() {
		// FREE.restrict yields the child's freedom and ALIGNED.restrict yields ALIGNED, so one
		// ALIGNED child makes the group ALIGNED.
		IDOF dof = IDOF.FREE;
		for (IGeom child : children)
			dof = dof.restrict(child.getDOF());
		return dof;
	}

	public String toString() {
		return "GeomGroup" + children;
	}
}
