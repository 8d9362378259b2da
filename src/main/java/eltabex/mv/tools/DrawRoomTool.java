/*
 * Turns the first point and the current point into an axis-aligned rectangle at the first point's
 * height, and previews four walls as items 0 to 3. With fewer than two points, or with corners
 * that share an x or a y, every item is removed instead. A committed point finishes once at least
 * two points are committed. finish reports whether walls exist, and reset removes all four items.
 */
package eltabex.mv.tools;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.geom.Geometry;
import eltabex.mv.ModelView;
import eltabex.mv.gui.ValueEditorUtil;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.WallGeom;
import thunderheadeng.gui.ValueEditor;
import thunderheadeng.scene3d.tools.MouseHistory;

/**
 * Draws a room: four walls standing inside the rectangle between two corners.
 */
public class DrawRoomTool extends ADrawTool {
	private WallGeom[] d_walls = null;

	public DrawRoomTool(ModelView mv, DrawProps props) {
		super(mv, props, DrawProps.GeomSpace.S2D);
	}

	@Override
	public Class<? extends IGeom> getGeomType() {
		return WallGeom.class;
	}

	@Override
	protected void initValueEditor(ValueEditor editor) {
		ValueEditorUtil.configureLocation(editor, Intl.intl("First Corner (x,y,z)"));
		ValueEditorUtil.configureOffset(editor, null, Intl.intl("Room Size (L,W,H)"), Intl.intl("Second Corner (x,y,z)"));
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		d_walls = null;
		if (h.size() >= 2) {
			Point3d a = h.getHistory().getFirst().p, b = p.p;
			// Corners with equal x or equal y would give a flat rectangle, so no walls are made.
			if (a.x != b.x && a.y != b.y) {
				// Min and max order the corners, so makeWalls runs counterclockwise whichever way
				// the drag went; z comes from the first corner only.
				d_walls = makeWalls(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), a.z);
			}
		}
		for (int i = 0; i < 4; i++) {
			if (d_walls != null) {
				fireUpdate(i, d_walls[i], null);
			} else {
				fireRemove(i);
			}
		}
		if (p.committed && h.committedSize() >= 2) {
			finish();
		}
		repaintSurface();
	}

	/** The walls along the rectangle's sides, counterclockwise, each on the inner (left) side. */
	private WallGeom[] makeWalls(double x0, double y0, double x1, double y1, double z) {
		double thick = getProps().get(DrawProps.THICKNESS).getValue(Geometry.LU);
		double height = getProps().get(DrawProps.HEIGHT).getValue(Geometry.LU);
		Point3d[] c = { new Point3d(x0, y0, z), new Point3d(x1, y0, z), new Point3d(x1, y1, z), new Point3d(x0, y1, z) };
		WallGeom[] walls = new WallGeom[4];
		for (int i = 0; i < 4; i++) {
			// Example: corners (0,0) and (4,3) give the sides (0,0)-(4,0), (4,0)-(4,3),
			// (4,3)-(0,3) and (0,3)-(0,0); the modulo closes the last side back to the first
			// corner.
			walls[i] = new WallGeom(new LineSeg(c[i], c[(i + 1) % 4]), WallGeom.Alignment.LEFT, thick, height);
		}
		return walls;
	}

	@Override
	public void finish() {
		fireFinish(d_walls != null);
		super.finish();
	}

	@Override
	public void reset() {
		for (int i = 0; i < 4; i++) {
			fireRemove(i);
		}
		d_walls = null;
		super.reset();
	}
}
