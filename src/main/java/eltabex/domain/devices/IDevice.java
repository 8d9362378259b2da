package eltabex.domain.devices;

import javax.swing.Icon;

import eltabex.domain.INamed;
import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.picking.IPickable;

/**
 * A device (FDS DEVC): a named object of the model that measures a quantity at a place, or
 * acts there (a sprinkler, a nozzle), and is shown and picked in the 3D view.
 */
public interface IDevice extends INamed, IPyroGeomSrc, IDisplayableGeomSrc, IPickable
{
	/**
	 * The icons that stand for the device in the navigation tree.
	 */
	public Icon[] getIcons();
}
