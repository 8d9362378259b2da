package eltabex.mv.tools.constraint;

import eltabex.mv.tools.IPyroTool;

import thunderheadeng.scene3d.picking.ISnapConstraint;

/**
 * Makes the snap constraint a tool draws with, from the tool's current state.
 */
public interface IConstraintGen {
	/** @return the constraint, or null to leave snapped points where they are */
	ISnapConstraint getConstraint(IPyroTool currentTool);
}
