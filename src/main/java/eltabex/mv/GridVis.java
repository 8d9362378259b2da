package eltabex.mv;

/**
 * The parts of a mesh's display, as types that the display filter can hide.
 */
public class GridVis {
	/** The lines between cells. */
	public static class Divisions {
	}

	/** The faces of the mesh's boundary. */
	public static class Boundary {
	}

	/** The edges of the mesh's boundary. */
	public static class Outline {
	}
}
