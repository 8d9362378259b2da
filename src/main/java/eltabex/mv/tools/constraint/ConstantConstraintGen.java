/*
 * Gives the constraint passed at construction whatever the current tool is, including null if null
 * was given.
 */
package eltabex.mv.tools.constraint;

import eltabex.mv.tools.IPyroTool;

import thunderheadeng.scene3d.picking.ISnapConstraint;

/**
 * Always the same constraint.
 */
public class ConstantConstraintGen implements IConstraintGen {
	private final ISnapConstraint d_constraint;

	public ConstantConstraintGen(ISnapConstraint constraint) {
		d_constraint = constraint;
	}

	@Override
	public ISnapConstraint getConstraint(IPyroTool currentTool) {
		return d_constraint;
	}
}
