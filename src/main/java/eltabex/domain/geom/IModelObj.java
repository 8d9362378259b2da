package eltabex.domain.geom;

import eltabex.domain.INamed;
import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.picking.IPickable;

/**
 * An object of the model's geometry (obstruction, hole, vent, HVAC node, ...): it has a shape,
 * is shown and picked in the 3D view and is kept in the {@link ModelComposite} groups of the
 * model.
 */
public interface IModelObj extends IPyroGeomSrc, INamed, IDisplayableGeomSrc, IPickable {

	/** Shows or hides the object in the views. */
	public void setVisible(boolean visible);
}
