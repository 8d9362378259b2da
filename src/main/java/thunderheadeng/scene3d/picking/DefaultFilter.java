package thunderheadeng.scene3d.picking;

import java.util.EnumSet;

/**
 * Accepts the objects of one type (any object if no type is given) and the given kinds of
 * geometry (any kind if none is given).
 */
public class DefaultFilter implements IIsectFilter
{
	private final Class<?> d_type;
	private final EnumSet<GeomType> d_geomTypes;

	public DefaultFilter(GeomType... geomTypes)
	{
		this(null, geomTypes);
	}

	public DefaultFilter(Class<?> type, GeomType... geomTypes)
	{
		d_type = type;
		d_geomTypes = EnumSet.noneOf(GeomType.class);
		for (GeomType t : geomTypes)
			d_geomTypes.add(t);
		if (d_geomTypes.isEmpty())
			d_geomTypes.addAll(EnumSet.allOf(GeomType.class));
	}

	public boolean acceptPickObject(Object obj)
	{
		return d_type == null || d_type.isInstance(obj);
	}

	public boolean acceptGeomType(Object obj, GeomType type)
	{
		return d_geomTypes.contains(type);
	}
}
