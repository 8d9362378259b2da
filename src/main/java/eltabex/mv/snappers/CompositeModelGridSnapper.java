package eltabex.mv.snappers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.geom.Geometry;
import eltabex.mv.displays.GridDisplayMgr;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Snaps to the lines of the model's meshes, on the far side of a mesh's box, which the user
 * sees through its outline (its floor, seen from above): to the nearest line (EDGE), the nearest
 * line crossing (VERTEX), or the cell under the cursor (FACE). These are offered as infinite
 * hits, so that what the cursor is on comes first, and the faces inside the mesh hide them.
 * Only the meshes shown, and those of the active floor, count. The meshes' own displays show the
 * lines.
 */
public class CompositeModelGridSnapper implements IGridSnapper {
	private final GridDisplayMgr d_gridDisp;
	private final Set<Grid> d_grids = new LinkedIdentityHashSet<Grid>();
	private Floor d_floor = null;
	private boolean d_visible = true;

	public CompositeModelGridSnapper(GridDisplayMgr gridDisp) {
		d_gridDisp = gridDisp;
	}

	public void addAll(PyroMod mediator) {
		d_grids.addAll(mediator.getGridManager().flatten());
	}

	public void removeAll() {
		d_grids.clear();
	}

	/** Follows the meshes added to and removed from the model. */
	public void processEvents(Events events) {
		IEventRecord<Grid> r = events.getEvents(Grid.class);
		d_grids.addAll(r.getAddedObjs());
		d_grids.removeAll(r.getRemovedObjs());
	}

	public void setActiveFloor(Floor f) {
		d_floor = f;
	}

	public void setVisible(boolean visible) {
		d_visible = visible;
	}

	@Override
	public boolean isVisible() {
		return d_visible;
	}

	private List<Grid> getSnapGrids() {
		List<Grid> out = new ArrayList<Grid>();
		for (Grid g : d_grids) {
			AABox b = g.getBounds();
			boolean onFloor = (d_floor == null) || (b.getMaxZ() > d_floor.getSlabBottom().getValue(Geometry.LU)
					&& b.getMinZ() < d_floor.getCeilingLoc().getValue(Geometry.LU));
			if (onFloor && d_gridDisp.isShown(g)) {
				out.add(g);
			}
		}
		return out;
	}

	@Override
	public AABox getBounds() {
		AABox box = new AABox();
		for (Grid g : d_grids) {
			box.add(g.getBounds());
		}
		return box;
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return DisplayGeom.EMPTY;
	}

	@Override
	public void getAll(IBoxCollector coll, IIsectFilter filter) {
		if (filter.acceptPickObject(this)) {
			coll.add(this);
		}
	}

	@Override
	public void pickBox(IBoxCollector coll, IIsectFilter filter, ConvexHull hull) {
		// the lines cannot be selected
	}

	@Override
	public void pickPoints(IIsectCollector coll, IIsectFilter filter, Point3d origin, Point3d end, Vector3d dir,
			ITest<AABox> boxTest) {
		if (!filter.acceptPickObject(this)) {
			return;
		}
		boolean edge = filter.acceptGeomType(this, GeomType.EDGE);
		boolean vertex = filter.acceptGeomType(this, GeomType.VERTEX);
		for (Grid g : getSnapGrids()) {
			double[] p = new double[3];
			int axis = enter(g.getBounds(), origin, dir, p, true);
			if (axis < 0) {
				continue;
			}
			coll.addInfinite(this, new Point3d(p), GeomType.FACE, cell(g, axis, p));
			int u = (axis + 1) % 3, v = (axis + 2) % 3;
			double su = nearest(lines(g, u), p[u]), sv = nearest(lines(g, v), p[v]);
			if (vertex) {
				double[] q = p.clone();
				q[u] = su;
				q[v] = sv;
				coll.addInfinite(this, new Point3d(q), GeomType.VERTEX, new Point(new Point3d(q)));
			}
			if (edge) {
				double[] q = p.clone();
				if (Math.abs(su - p[u]) <= Math.abs(sv - p[v])) {
					q[u] = su;
				} else {
					q[v] = sv;
				}
				coll.addInfinite(this, new Point3d(q), GeomType.EDGE, null);
			}
		}
	}

	@Override
	public void pickCells(IIsectCollector coll, Point3d origin, Vector3d dir, ITest<AABox> cellHitTest) {
		for (Grid g : getSnapGrids()) {
			double[] p = new double[3];
			int axis = enter(g.getBounds(), origin, dir, p, false);
			if (axis < 0 && g.getBounds().contains(origin)) {
				// the ray starts in the mesh (as from a face inside it): the cell it starts in
				origin.get(p);
				axis = Util3D.getClosestAxis(dir);
			}
			if (axis < 0) {
				continue;
			}
			coll.add(this, new Point3d(p), GeomType.FACE, cell(g, axis, p));
		}
	}

	/** @return the rectangle of the cell of mesh <code>g</code> at <code>p</code>, across <code>axis</code> */
	private static AARectangle cell(Grid g, int axis, double[] p) {
		// the rectangle's own axes, in AARectangle order
		int u = (axis == 0) ? 1 : 0, v = (axis == 2) ? 1 : 2;
		double[] lu = lines(g, u), lv = lines(g, v);
		int iu = cell(lu, p[u]), iv = cell(lv, p[v]);
		return new AARectangle((byte) axis, p[axis], lu[iu], lv[iv], lu[iu + 1], lv[iv + 1]);
	}

	/**
	 * Puts in <code>p</code> where the ray enters box <code>b</code>, or where it leaves it if
	 * <code>far</code>.
	 * @return the axis of that face, or -1 if the ray misses the box, or if it starts inside it
	 * (entering) or past it (leaving)
	 */
	private static int enter(AABox b, Point3d origin, Vector3d dir, double[] p, boolean far) {
		double[] lo = { b.getMinX(), b.getMinY(), b.getMinZ() }, hi = { b.getMaxX(), b.getMaxY(), b.getMaxZ() };
		double[] o = new double[3], d = new double[3];
		origin.get(o);
		dir.get(d);
		double tIn = Double.NEGATIVE_INFINITY, tOut = Double.POSITIVE_INFINITY;
		int axis = -1, outAxis = -1;
		for (int a = 0; a < 3; a++) {
			if (d[a] == 0.0) {
				if (o[a] < lo[a] || o[a] > hi[a]) {
					return -1;
				}
				continue;
			}
			double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
			if (Math.min(t1, t2) > tIn) {
				tIn = Math.min(t1, t2);
				axis = a;
			}
			if (Math.max(t1, t2) < tOut) {
				tOut = Math.max(t1, t2);
				outAxis = a;
			}
		}
		if (far ? (outAxis < 0 || tIn > tOut || tOut < 0.0) : (axis < 0 || tIn > tOut || tIn < 0.0)) {
			return -1;
		}
		if (far) {
			axis = outAxis;
			tIn = tOut;
		}
		for (int a = 0; a < 3; a++) {
			p[a] = (a == axis) ? (((d[a] > 0) != far) ? lo[a] : hi[a]) : o[a] + tIn * d[a];
		}
		return axis;
	}

	private static double[] lines(Grid g, int axis) {
		UnitDouble[] pos = g.getLinePositions(axis);
		double[] out = new double[pos.length];
		for (int i = 0; i < pos.length; i++) {
			out[i] = pos[i].getValue(Geometry.LU);
		}
		return out;
	}

	private static double nearest(double[] lines, double v) {
		double best = v, bestDist = Double.POSITIVE_INFINITY;
		for (double l : lines) {
			if (Math.abs(l - v) < bestDist) {
				best = l;
				bestDist = Math.abs(l - v);
			}
		}
		return best;
	}

	/** @return the index of the cell (between lines i and i+1) holding <code>v</code> */
	private static int cell(double[] lines, double v) {
		int i = 0;
		while (i < lines.length - 2 && v >= lines[i + 1]) {
			i++;
		}
		return i;
	}
}
