package thunderheadeng.scene3d.geom;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;

/**
 * Geometry ready for display: the geometry, a texture-coordinate mapper per primitive and the
 * display properties per primitive.
 */
public class DisplayGeom
{
	/** Nothing to display. */
	public static final DisplayGeom EMPTY = new DisplayGeom(EmptyGeom.INSTANCE, UVEmpty.PRIM,
		new UniformProps(new IPrimProps.Face(null, null, 0)));

	public final IGeom geom;
	public final IUVObj texMapper;
	public final IPropsSrc props;

	public DisplayGeom(IGeom geom, IUVObj texMapper, IPropsSrc props)
	{
		this.geom = geom;
		this.texMapper = texMapper;
		this.props = props;
	}

	public DisplayGeom(IGeom geom, IPropsSrc props)
	{
		this(geom, UVEmpty.PRIM, props);
	}

	/** One entry per primitive, or a single entry for all of them. */
	public DisplayGeom(IGeom geom, IUVObj texMapper, IPrimProps... props)
	{
		this(geom, texMapper, props.length == 1 ? new UniformProps(props[0]) : new FlattenedProps(props));
	}

	public DisplayGeom(IGeom geom, IPrimProps... props)
	{
		this(geom, UVEmpty.PRIM, props);
	}
}
