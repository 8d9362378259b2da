/*
 * A shared instance that asks the current tool for its working plane constraint on every call. It
 * follows whichever tool is active and gives null where that tool has none.
 */
package eltabex.mv.tools.constraint;

import eltabex.mv.tools.IPyroTool;

import thunderheadeng.scene3d.picking.ISnapConstraint;

/**
 * Keeps points on the tool's working plane (see {@link IPyroTool#getWorkingPlaneConstraint()}).
 */
public class WorkingPlaneConstraintGen implements IConstraintGen {
	public static final WorkingPlaneConstraintGen INSTANCE = new WorkingPlaneConstraintGen();

	private WorkingPlaneConstraintGen() {
	}

	@Override
	public ISnapConstraint getConstraint(IPyroTool currentTool) {
		return currentTool.getWorkingPlaneConstraint();
	}
}
