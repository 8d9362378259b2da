package eltabex.domain.rasterization;

import java.util.List;

/**
 * Makes the mesh-aligned blocks (fragments) that stand for one object in a mesh.
 */
public interface IFragGenerator {

	/**
	 * Adds to <code>out</code> the blocks of the mesh cells that the object fills.
	 *
	 * @param lines the positions of the mesh's grid lines along x, y and z, ascending, in model
	 *   length units (see {@link FDSRasterization#getLinePositions})
	 */
	public void generate(double[][] lines, List<FDSRasterization.Fragment> out);
}
