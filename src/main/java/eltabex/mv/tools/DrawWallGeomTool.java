/*
 * Keeps the committed walls in a list and previews the wall in progress at the index equal to that
 * list's size. The wall runs from the last earlier committed point to the current point. A
 * committed point adds the previewed wall to the list. A point within 1e-9 of the last committed
 * point ends the chain when committed, or hides the preview while hovering. Nothing happens before
 * the first click.
 */
package eltabex.mv.tools;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import eltabex.geom.Geometry;
import eltabex.mv.ModelView;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.WallGeom;
import thunderheadeng.scene3d.tools.MouseHistory;

/**
 * Draws a chain of walls: each click ends a wall and starts the next one; clicking the last
 * point again (a double click) ends the chain.
 */
public class DrawWallGeomTool extends ADrawTool {
	private final List<WallGeom> d_walls = new ArrayList<WallGeom>();

	public DrawWallGeomTool(ModelView mv, DrawProps props) {
		super(mv, props, DrawProps.GeomSpace.S2D);
	}

	@Override
	public Class<? extends IGeom> getGeomType() {
		return WallGeom.class;
	}

	@Override
	public void pointAdded(MouseHistory h, MouseHistory.Point p) {
		Point3d last = null;
		for (MouseHistory.Point hp : h.getHistory()) {
			if (hp.committed && hp != p) {
				last = hp.p;
			}
		}
		if (last == null) {
			return;
		}
		if (last.epsilonEquals(p.p, 1e-9)) {
			if (p.committed) {
				finish();
			} else {
				fireRemove(d_walls.size());
			}
			return;
		}
		WallGeom wall = newWall(last, p.p);
		fireUpdate(d_walls.size(), wall, null);
		if (p.committed) {
			d_walls.add(wall);
		}
		repaintSurface();
	}

	private WallGeom newWall(Point3d from, Point3d to) {
		double thick = getProps().get(DrawProps.THICKNESS).getValue(Geometry.LU);
		double height = getProps().get(DrawProps.HEIGHT).getValue(Geometry.LU);
		return new WallGeom(new LineSeg(new Point3d(from), new Point3d(to)), WallGeom.Alignment.CENTER, thick, height);
	}

	@Override
	public void finish() {
		// Drops the in-progress preview so that only committed walls remain; creation is reported
		// only when at least one wall was committed.
		fireRemove(d_walls.size());
		fireFinish(!d_walls.isEmpty());
		super.finish();
	}

	@Override
	public void reset() {
		// The <= also clears the in-progress item, one past the committed walls.
		for (int i = 0; i <= d_walls.size(); i++) {
			fireRemove(i);
		}
		d_walls.clear();
		super.reset();
	}
}
