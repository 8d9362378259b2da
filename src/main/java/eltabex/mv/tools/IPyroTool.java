package eltabex.mv.tools;

import javax.vecmath.Point3d;

import eltabex.mv.tools.constraint.IConstraintGen;
import eltabex.mv.tools.popupmenu.IPopupMenuBuilder;

import thunderheadeng.scene3d.nativebuffered.View;
import thunderheadeng.scene3d.picking.PlanarConstraint;

/**
 * A tool of the model view that works with drawing properties: its context menu, its snap
 * constraint and its toggle (a tap of the CTRL key) can be configured from outside.
 */
public interface IPyroTool {
	DrawProps getProps();

	View getView();

	void setMenuBuilder(IPopupMenuBuilder menuBuilder);

	void setConstraintGen(IConstraintGen constraintGen);

	IConstraintGen getConstraintGen();

	void addToggleListener(IToggleListener listener);

	/** @return the point angled snaps (polar, orthogonal) are measured from, or null for none */
	Point3d getAngledSnapBasis();

	/** @return the constraint onto the tool's working plane, or null when there is none */
	PlanarConstraint getWorkingPlaneConstraint();
}
