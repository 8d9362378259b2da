/*
 * Resolves FDS color names to AWT colors: a fixed table of name and RGB pairs is loaded once into
 * a map by the static initializer, and each lookup normalizes the name before consulting that map,
 * falling back to computed gray levels for numbered grays.
 */
package eltabex.io.fds.v6;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The color names FDS accepts for COLOR (the X11 names, e.g. 'RED',
 * 'GRAY 80'), with their RGB values.
 */
public final class FDS6Colors {

    /**
     * Alternates a name and a packed RGB int, so the length must stay even, every even index must
     * hold a String and every odd one an Integer, or class loading fails with a cast or index
     * error.
     */
    private static final Object[] NAMED = {
            "BLACK", 0x000000, "WHITE", 0xFFFFFF, "RED", 0xFF0000, "GREEN", 0x00FF00, "BLUE", 0x0000FF,
            "YELLOW", 0xFFFF00, "CYAN", 0x00FFFF, "MAGENTA", 0xFF00FF, "ORANGE", 0xFFA500, "PINK", 0xFFC0CB,
            "PURPLE", 0xA020F0, "VIOLET", 0xEE82EE, "BROWN", 0xA52A2A, "MAROON", 0xB03060, "NAVY", 0x000080,
            "NAVY BLUE", 0x000080, "TEAL", 0x008080, "OLIVE", 0x808000, "OLIVE DRAB", 0x6B8E23, "SILVER", 0xC0C0C0,
            "GOLD", 0xFFD700, "BEIGE", 0xF5F5DC, "TAN", 0xD2B48C, "KHAKI", 0xF0E68C, "SALMON", 0xFA8072,
            "CORAL", 0xFF7F50, "TOMATO", 0xFF6347, "CRIMSON", 0xDC143C, "FIREBRICK", 0xB22222,
            "SIENNA", 0xA0522D, "CHOCOLATE", 0xD2691E, "PERU", 0xCD853F, "WHEAT", 0xF5DEB3, "IVORY", 0xFFFFF0,
            "LINEN", 0xFAF0E6, "LAVENDER", 0xE6E6FA, "ORCHID", 0xDA70D6, "PLUM", 0xDDA0DD, "INDIGO", 0x4B0082,
            "TURQUOISE", 0x40E0D0, "AQUAMARINE", 0x7FFFD4, "SKY BLUE", 0x87CEEB, "STEEL BLUE", 0x4682B4,
            "ROYAL BLUE", 0x4169E1, "SLATE BLUE", 0x6A5ACD, "MIDNIGHT BLUE", 0x191970, "DODGER BLUE", 0x1E90FF,
            "CADET BLUE", 0x5F9EA0, "LIGHT BLUE", 0xADD8E6, "DARK BLUE", 0x00008B, "FOREST GREEN", 0x228B22,
            "DARK GREEN", 0x006400, "LIME GREEN", 0x32CD32, "SEA GREEN", 0x2E8B57, "LIGHT GREEN", 0x90EE90,
            "SPRING GREEN", 0x00FF7F, "YELLOW GREEN", 0x9ACD32, "DARK RED", 0x8B0000, "INDIAN RED", 0xCD5C5C,
            "ORANGE RED", 0xFF4500, "DARK ORANGE", 0xFF8C00, "HOT PINK", 0xFF69B4, "DEEP PINK", 0xFF1493,
            "LIGHT YELLOW", 0xFFFFE0, "BRICK", 0x9C661F, "BRONZE", 0x8C7853, "BRASS", 0xB5A642,
            "COPPER", 0xB87333, "CONCRETE", 0xC2B280, "BURNT SIENNA", 0x8A360F, "RAW SIENNA", 0xC76114,
            "GRAY", 0xBEBEBE, "GREY", 0xBEBEBE, "DIM GRAY", 0x696969, "SLATE GRAY", 0x708090,
            "LIGHT GRAY", 0xD3D3D3, "DARK GRAY", 0xA9A9A9 };

    private static final Map<String, Color> s_colors = new HashMap<>();

    static {
        // Steps two at a time over the pairs; a repeated name would keep the later color.
        for (int i = 0; i < NAMED.length; i += 2)
            s_colors.put((String) NAMED[i], new Color((Integer) NAMED[i + 1]));
    }

    private FDS6Colors() {
    }

    /**
     * @param name
     *            an FDS color name, e.g. 'SKY BLUE' or 'GRAY 80' (any case)
     * @return the color, or null if the name is unknown
     */
    public static Color getColor(String name) {
        if (name == null)
            return null;
        // Trims, upper-cases and collapses runs of whitespace to one space, so ' sky   blue '
        // finds the same entry as 'SKY BLUE'.
        String key = name.trim().toUpperCase().replaceAll("\\s+", " ");
        Color c = s_colors.get(key);
        // Only names missing from the table reach the gray scale, so plain GRAY and GREY keep
        // their table value; both 'GRAY80' and 'GREY 80' match.
        if ((c == null) && key.matches("GR[AE]Y ?[0-9]{1,3}")) {
            // GRAY 0 (black) to GRAY 100 (white)
            int pct = Integer.parseInt(key.substring(4).trim());
            // Numbers above 100, such as GRAY 150, leave c null.
            if (pct <= 100) {
                // The percentage is scaled to 0..255 and rounded: GRAY 80 gives 80 * 2.55 = 204,
                // so the color is (204, 204, 204).
                int v = (int) Math.round(pct * 2.55);
                c = new Color(v, v, v);
            }
        }
        return c;
    }
}
