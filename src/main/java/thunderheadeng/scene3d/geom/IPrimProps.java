package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.util.Objects;

/**
 * How one primitive (a face, an edge or a vertex) is drawn. Option bits are the application's.
 * Values are immutable and compare by value.
 */
public interface IPrimProps
{
	/** Solid line stipple pattern. */
	public static final int DEF_STIPPLE = 0xFFFF;

	public Color getColor();

	public int getOptions();

	/** True when all bits of <code>mask</code> are set. */
	public boolean testOptions(int mask);

	/** A copy with the given option bits. */
	public IPrimProps setOptions(int options);

	/** Color and option bits shared by the kinds of primitive properties. */
	public static abstract class Base implements IPrimProps
	{
		public final Color color;
		public final int options;

		protected Base(Color color, int options)
		{
			this.color = color;
			this.options = options;
		}

		public Color getColor()
		{
			return color;
		}

		public int getOptions()
		{
			return options;
		}

		public boolean testOptions(int mask)
		{
			return (options & mask) == mask;
		}

		public boolean equals(Object o)
		{
			return o != null && o.getClass() == getClass() && Objects.equals(color, ((Base)o).color)
				&& options == ((Base)o).options;
		}

		public int hashCode()
		{
			return Objects.hashCode(color) * 31 + options;
		}
	}

	/** A face: its color and, optionally, its material. */
	public static class Face extends Base
	{
		public final IMaterial material;

		public Face(Color color, IMaterial material, int options)
		{
			super(color, options);
			this.material = material;
		}

		public IPrimProps setOptions(int options)
		{
			return new Face(color, material, options);
		}

		public boolean equals(Object o)
		{
			return super.equals(o) && Objects.equals(material, ((Face)o).material);
		}

		public int hashCode()
		{
			return super.hashCode() * 31 + Objects.hashCode(material);
		}
	}

	/** An edge: color, line width in pixels and stipple pattern. */
	public static class Edge extends Base
	{
		public final double width;
		public final int stipple;

		public Edge(Color color, double width, int stipple, int options)
		{
			super(color, options);
			this.width = width;
			this.stipple = stipple;
		}

		public IPrimProps setOptions(int options)
		{
			return new Edge(color, width, stipple, options);
		}

		public boolean equals(Object o)
		{
			return super.equals(o) && width == ((Edge)o).width && stipple == ((Edge)o).stipple;
		}

		public int hashCode()
		{
			return (super.hashCode() * 31 + Double.hashCode(width)) * 31 + stipple;
		}
	}

	/** A vertex: color and point size in pixels. */
	public static class Vertex extends Base
	{
		public final double size;

		public Vertex(Color color, double size)
		{
			this(color, size, 0);
		}

		private Vertex(Color color, double size, int options)
		{
			super(color, options);
			this.size = size;
		}

		public IPrimProps setOptions(int options)
		{
			return new Vertex(color, size, options);
		}

		public boolean equals(Object o)
		{
			return super.equals(o) && size == ((Vertex)o).size;
		}

		public int hashCode()
		{
			return super.hashCode() * 31 + Double.hashCode(size);
		}
	}
}
