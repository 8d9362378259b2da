package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;

/**
 * What a {@link GeomPicker} picks from: the pickable objects of a model and the rules for
 * picking them.
 */
public interface IPickRoot
{
	/** The passes of a pick. */
	public IPickConfig[] getPickConfigs();

	/** Marks in <code>result</code> the pickables of pass <code>config</code> whose bounds pass <code>boxTest</code>. */
	public void find(IPickConfig config, ITest<AABox> boxTest, IResult<IPickable> result);

	/** False for objects that picks pass over. */
	public boolean isVisible(Object m);

	/** True for objects drawn as wireframe: their faces can neither be hit nor hide anything. */
	public boolean isWireframe(Object m);

	/** Preference between hits of the same kind: the lower object comes first. */
	public int compare(Object a, Object b);

	/** True for objects whose hits faces in front of them hide. */
	public boolean isOcclusionTarget(Object m);

	/** True for objects whose faces hide what is behind them. */
	public boolean isOcclusionSource(Object m);

	public void pickPoints(IPickable obj, IIsectCollector isects, IIsectFilter filter, Point3d rayOrigin,
		Point3d rayEnd, Vector3d rayDir, ITest<AABox> boxTest);

	public void pickBox(IPickable obj, IBoxCollector coll, IIsectFilter filter, ConvexHull hull);
}
