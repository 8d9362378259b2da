/*
 * Stand-in for the layer layout of the native 3D renderer: layers are drawn with Java2D, one
 * over the other.
 */
package thunderheadeng.scene3d.nativebuffered;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Stacks render layers: each is drawn over the ones added before it, over the whole area or
 * in a corner.
 */
public class OverlayLayout
{
	/** Anchor bits for a layer in a corner: left (else right), bottom (else top), square area. */
	public static final int LEFT = 1, BOTTOM = 4, SQUARE = 8;

	/** Something drawn in a render area. */
	public interface Layer
	{
		public void render(Graphics2D g, int width, int height);
	}

	private static class Entry
	{
		final Layer layer;
		final int anchor;
		final float wFrac, hFrac;

		Entry(Layer layer, int anchor, float wFrac, float hFrac)
		{
			this.layer = layer;
			this.anchor = anchor;
			this.wFrac = wFrac;
			this.hFrac = hFrac;
		}
	}

	private final List<Entry> d_entries = new ArrayList<Entry>();

	public void add(Layer layer)
	{
		d_entries.add(new Entry(layer, -1, 1f, 1f));
	}

	/** Adds a layer drawn in a corner given by <code>anchor</code>, sized as fractions of the area. */
	public void add(Layer layer, int anchor, float wFrac, float hFrac)
	{
		d_entries.add(new Entry(layer, anchor, wFrac, hFrac));
	}

	public void render(Graphics2D g, int width, int height)
	{
		for (Entry e : d_entries)
		{
			if (e.anchor < 0)
			{
				e.layer.render(g, width, height);
				continue;
			}
			int w = Math.round(width * e.wFrac), h = Math.round(height * e.hFrac);
			if ((e.anchor & SQUARE) != 0)
				w = h = Math.min(w, h);
			int x = (e.anchor & LEFT) != 0 ? 0 : width - w;
			int y = (e.anchor & BOTTOM) != 0 ? height - h : 0;
			Graphics2D sub = (Graphics2D)g.create(x, y, w, h);
			e.layer.render(sub, w, h);
			sub.dispose();
		}
	}
}
