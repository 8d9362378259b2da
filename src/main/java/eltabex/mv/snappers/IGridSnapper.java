package eltabex.mv.snappers;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.picking.IIsectCollector;

/**
 * A snapper made of grid lines, whose cells can be picked.
 */
public interface IGridSnapper extends ISnapper {
	/**
	 * Reports to <code>coll</code>, as FACE hits whose primitive is the cell's rectangle, the
	 * grid cells the ray from <code>origin</code> along <code>dir</code> passes through.
	 */
	void pickCells(IIsectCollector coll, Point3d origin, Vector3d dir, ITest<AABox> cellHitTest);
}
