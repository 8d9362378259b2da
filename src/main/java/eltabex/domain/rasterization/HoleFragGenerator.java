package eltabex.domain.rasterization;

import eltabex.domain.geom.Hole;

/**
 * Makes the blocks of a hole: the cells the hole fills, as for an obstruction, all faces with
 * the hole's properties.
 */
public class HoleFragGenerator extends ObstFragGenerator {

	public HoleFragGenerator(Hole hole, RasterizationOptions opts) {
		super(hole.getGeom(), hole.getFragGenerator(), opts);
	}
}
