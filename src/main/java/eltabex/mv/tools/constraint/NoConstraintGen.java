/*
 * A shared instance whose null constraint leaves points where they snap; the private constructor
 * leaves INSTANCE as the one to use.
 */
package eltabex.mv.tools.constraint;

import eltabex.mv.tools.IPyroTool;

import thunderheadeng.scene3d.picking.ISnapConstraint;

/**
 * No constraint: points stay where they snap.
 */
public class NoConstraintGen implements IConstraintGen {
	public static final NoConstraintGen INSTANCE = new NoConstraintGen();

	private NoConstraintGen() {
	}

	@Override
	public ISnapConstraint getConstraint(IPyroTool currentTool) {
		return null;
	}
}
