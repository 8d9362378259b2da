package eltabex.mv.snappers;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.picking.IPickable;

/**
 * A guide of the model view that the cursor snaps to (sketch grid, origin, mesh lines). Its
 * hits never hide the model's geometry.
 */
public interface ISnapper extends IPickable, IDisplayableGeomSrc {
}
