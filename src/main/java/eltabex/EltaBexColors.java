/*
 * Keeps the model views' colors in a map keyed by the string constants below, with defaults set at
 * construction. getColor reads that map, and setColor stores a color and tells every registered
 * listener, but only when the stored color actually changes.
 */
package eltabex;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import thunderheadeng.gui.colorscheme.ColorChangedEvent;
import thunderheadeng.gui.colorscheme.ColorChangedListener;
import thunderheadeng.scene3d.gui.IColors;

/**
 * The color scheme of the model views, by key; views listen for changes of it.
 */
public class EltaBexColors implements IColors<String> {

	public static final String
		BACKGROUND_COLOR = "BACKGROUND_COLOR",
		AXIS_COLOR = "AXIS_COLOR",
		AXIS_BOX_COLOR = "AXIS_BOX_COLOR",
		AXIS_TEXT_COLOR = "AXIS_TEXT_COLOR",
		ORIGIN2D_COLOR = "ORIGIN2D_COLOR",
		SNAP_TO_GRID_COLOR = "SNAP_TO_GRID_COLOR",
		SNAP_TO_POINTS_COLOR = "SNAP_TO_POINTS_COLOR",
		TEXT_COLOR = "TEXT_COLOR";

	/**
	 * getColor returns null for a key that was never given a color.
	 */
	private final Map<String, Color> d_colors = new HashMap<String, Color>();
	private final List<ColorChangedListener> d_listeners = new ArrayList<ColorChangedListener>();

	/**
	 * Makes the default scheme: light text and lines on a black background.
	 */
	public EltaBexColors() {
		d_colors.put(BACKGROUND_COLOR, Color.BLACK);
		d_colors.put(AXIS_COLOR, Color.WHITE);
		d_colors.put(AXIS_BOX_COLOR, Color.GRAY);
		d_colors.put(AXIS_TEXT_COLOR, Color.WHITE);
		d_colors.put(ORIGIN2D_COLOR, Color.RED);
		d_colors.put(SNAP_TO_GRID_COLOR, new Color(80, 80, 80));
		d_colors.put(SNAP_TO_POINTS_COLOR, new Color(160, 160, 160));
		d_colors.put(TEXT_COLOR, Color.WHITE);
	}

	public Color getColor(String key) {
		return d_colors.get(key);
	}

	public void setColor(String key, Color color) {
		// put returns the color being replaced, or null for a new key, so an equal color sends no
		// event.
		if (!color.equals(d_colors.put(key, color))) {
			// Listeners get one event naming this scheme, not the key or color that changed.
			ColorChangedEvent evt = new ColorChangedEvent(this);
			// Loops over a copy, so a listener that adds another listener during the event does
			// not cause a ConcurrentModificationException.
			for (ColorChangedListener l : new ArrayList<ColorChangedListener>(d_listeners)) {
				l.colorChanged(evt);
			}
		}
	}

	public void addColorChangedListener(ColorChangedListener l) {
		d_listeners.add(l);
	}
}
