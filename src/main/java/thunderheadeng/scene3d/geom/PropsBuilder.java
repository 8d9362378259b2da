package thunderheadeng.scene3d.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects primitive properties in primitive order and makes the compact props source.
 */
public class PropsBuilder
{
	private final List<IPrimProps> d_props = new ArrayList<IPrimProps>();

	public void add(IPrimProps props)
	{
		d_props.add(props);
	}

	/** Uniform props when all entries are equal, flattened props otherwise. */
	public IPropsSrc finalizeProps()
	{
		if (d_props.isEmpty())
			return DisplayGeom.EMPTY.props;
		IPrimProps first = d_props.get(0);
		for (IPrimProps p : d_props)
		{
			if (!p.equals(first))
				return new FlattenedProps(d_props.toArray(new IPrimProps[d_props.size()]));
		}
		return new UniformProps(first);
	}
}
