/*
 * Gives one property set for any primitive index; two such sources are equal when their property
 * sets are equal.
 */
package thunderheadeng.scene3d.geom;

/**
 * The same properties for every primitive.
 */
public class UniformProps implements IPropsSrc
{
	private final IPrimProps d_props;

	public UniformProps(IPrimProps props)
	{
		d_props = props;
	}

	public IPrimProps get(int ix)
	{
		return d_props;
	}

	public boolean equals(Object o)
	{
		return o instanceof UniformProps && d_props.equals(((UniformProps)o).d_props);
	}

	public int hashCode()
	{
		return d_props.hashCode();
	}
}
