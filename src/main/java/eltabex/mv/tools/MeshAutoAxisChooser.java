package eltabex.mv.tools;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.geom.Geometry;

import thunderheadeng.units.UnitDouble;

/**
 * Chooses the axis of a plane drawn through a point: among the axes that lie across the view,
 * the one with a mesh line nearest the point. The meshes are the model's, or the selected
 * ones only.
 */
public class MeshAutoAxisChooser {
	private final PyroMod d_mediator;
	private final boolean d_selectedOnly;

	public MeshAutoAxisChooser(PyroMod mediator, boolean selectedOnly) {
		d_mediator = mediator;
		d_selectedOnly = selectedOnly;
	}

	private Collection<Grid> getGrids() {
		return d_selectedOnly ? d_mediator.getSelectionModel().flatten(Grid.class) : d_mediator.getGridManager().flatten();
	}

	/** @return the axis (0 x, 1 y, 2 z) of the plane through <code>p</code> seen along <code>viewDir</code> */
	public int chooseAxis(Point3d p, Vector3d viewDir) {
		double[] pt = new double[3], dir = new double[3];
		p.get(pt);
		viewDir.get(dir);
		double len = viewDir.length();
		int best = -1;
		double bestDist = Double.POSITIVE_INFINITY;
		for (int a = 0; a < 3; a++) {
			if (Math.abs(dir[a]) > 0.9 * len) {
				continue; // a plane across the line of sight would not be seen as a line
			}
			double dist = Math.abs(snap(a, pt[a]) - pt[a]);
			if (best < 0 || dist < bestDist) {
				best = a;
				bestDist = dist;
			}
		}
		return Math.max(best, 0);
	}

	/** @return the mesh line position along <code>axis</code> nearest <code>v</code>, or v without meshes */
	public double snap(int axis, double v) {
		double best = v, bestDist = Double.POSITIVE_INFINITY;
		for (Grid g : getGrids()) {
			for (UnitDouble line : g.getLinePositions(axis)) {
				double pos = line.getValue(Geometry.LU);
				if (Math.abs(pos - v) < bestDist) {
					best = pos;
					bestDist = Math.abs(pos - v);
				}
			}
		}
		return best;
	}
}
