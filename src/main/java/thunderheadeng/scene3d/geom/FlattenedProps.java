package thunderheadeng.scene3d.geom;

import java.util.Arrays;

/**
 * One set of properties per primitive; primitives past the end take the last entry.
 */
public class FlattenedProps implements IPropsSrc
{
	private final IPrimProps[] d_props;

	public FlattenedProps(IPrimProps[] props)
	{
		if (props.length == 0)
			throw new IllegalArgumentException("no primitive properties");
		d_props = props.clone();
	}

	public IPrimProps get(int ix)
	{
		return d_props[Math.min(ix, d_props.length - 1)];
	}

	public boolean equals(Object o)
	{
		return o instanceof FlattenedProps && Arrays.equals(d_props, ((FlattenedProps)o).d_props);
	}

	public int hashCode()
	{
		return Arrays.hashCode(d_props);
	}
}
