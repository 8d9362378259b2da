package thunderheadeng.gui.colorscheme;

import java.util.EventListener;

/** Told when a color of a color scheme changes. */
public interface ColorChangedListener extends EventListener {
	void colorChanged(ColorChangedEvent e);
}
