package thunderheadeng.geometry.objs;

/**
 * A geometry that stands for another one, its base, changed in some way.
 */
public interface IProxyGeom extends IGeom {
	public IGeom getBase();
}
