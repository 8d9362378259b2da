/*
 * Presents the world origin as one pickable vertex. Its bounds shrink to that point, and it is
 * drawn as a vertex of size 8 in the current color. Each picking query adds this object only when
 * the filter accepts it; box picks also need the hull to contain the origin, and ray picks also
 * need vertex hits to be accepted. The color is the only state that changes.
 */
package eltabex.mv.snappers;

import java.awt.Color;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

/**
 * The model's origin, shown as a point that the cursor snaps to.
 */
public class OriginSnapper extends Object3D implements ISnapper {
	private Color d_color = Color.RED;

	public void setColor(Color color) {
		d_color = color;
		// Marks the native data stale so that the next render uses the new color.
		markNativeDirty();
	}

	@Override
	public AABox getBounds() {
		// A zero-size box at the origin, because the object is only that point.
		return new AABox(GeomConstants.PNT3D_ORIGIN, GeomConstants.PNT3D_ORIGIN);
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(new Point(GeomConstants.PNT3D_ORIGIN), new IPrimProps.Vertex(d_color, 8.0));
	}

	@Override
	public void getAll(IBoxCollector coll, IIsectFilter filter) {
		if (filter.acceptPickObject(this)) {
			coll.add(this);
		}
	}

	@Override
	public void pickBox(IBoxCollector coll, IIsectFilter filter, ConvexHull hull) {
		// Box picks also need the origin inside the hull, while getAll asks only the filter.
		if (filter.acceptPickObject(this) && hull.contains(GeomConstants.PNT3D_ORIGIN)) {
			coll.add(this);
		}
	}

	@Override
	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Point3d origin, Point3d end, Vector3d dir,
			ITest<AABox> boxTest) {
		if (filter.acceptPickObject(this) && filter.acceptGeomType(this, GeomType.VERTEX)) {
			Point3d p = new Point3d(GeomConstants.PNT3D_ORIGIN);
			// The ray arguments are not used: the origin is offered as a vertex hit through
			// addInfinite, whatever the ray.
			coll.addInfinite(this, p, GeomType.VERTEX, new Point(p));
		}
	}
}
