package eltabex;

import thunderheadeng.units.UnitDouble;

/**
 * Commands on meshes.
 */
public class ActionsMesh
{
	/**
	 * Splitting meshes along one of their grid divisions.
	 */
	public static class SplitMeshAction
	{
		/**
		 * @param linePos	the positions of a mesh's grid lines along one axis, in order
		 * @param pos		a position along that axis
		 * @return	the index of the grid line nearest to <code>pos</code> (0 and
		 * 			<code>linePos.length - 1</code> are the mesh's bounds)
		 */
		public static int getSplitIndex(UnitDouble[] linePos, UnitDouble pos)
		{
			double p = pos.getValueNoUnit();
			int best = 0;
			for (int i = 1; i < linePos.length; i++)
			{
				double d = Math.abs(linePos[i].getValue(pos.getUnit()) - p);
				if (d < Math.abs(linePos[best].getValue(pos.getUnit()) - p))
					best = i;
			}
			return best;
		}
	}
}
