package eltabex.mv.tools;

/**
 * Helpers of the surface tools.
 */
public class SurfaceUtil {
	private SurfaceUtil() {
	}

	/**
	 * Steps what the surface painter paints to the next choice: surface only, then color
	 * only, then both, then surface only again.
	 */
	public static void chooseNextSurfaceSpecs(DrawProps props) {
		boolean surf = props.get(DrawProps.SPECIFY_SURFACE);
		boolean color = props.get(DrawProps.SPECIFY_COLOR);
		if (surf && !color) {
			surf = false;
			color = true;
		} else if (!surf && color) {
			surf = true;
		} else {
			color = false;
			surf = true;
		}
		props.set(DrawProps.SPECIFY_SURFACE, surf);
		props.set(DrawProps.SPECIFY_COLOR, color);
	}
}
