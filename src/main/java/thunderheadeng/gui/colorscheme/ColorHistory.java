package thunderheadeng.gui.colorscheme;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The colors used most recently in the program, newest first, for choosing them again. */
public class ColorHistory {
	private static final int MAX_SIZE = 16;
	private static final LinkedList<Color> s_colors = new LinkedList<>();

	private ColorHistory() {
	}

	/** Puts <code>color</code> at the front of the history. */
	public static synchronized void add(Color color) {
		s_colors.remove(color);
		s_colors.addFirst(color);
		while (s_colors.size() > MAX_SIZE)
			s_colors.removeLast();
	}

	/** @return the colors, newest first */
	public static synchronized List<Color> getColors() {
		return new ArrayList<>(s_colors);
	}
}
