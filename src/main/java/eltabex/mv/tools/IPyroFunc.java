package eltabex.mv.tools;

import javax.vecmath.Point3d;

import thunderheadeng.scene3d.navtools.CursorTool;

/**
 * A tool function of the model view that gives angled snaps a basis while it works.
 */
public interface IPyroFunc {
	/** @return the point angled snaps are measured from, or null for none */
	Point3d getAngledSnapBasis(CursorTool tool);
}
