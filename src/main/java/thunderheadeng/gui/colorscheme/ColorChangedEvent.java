package thunderheadeng.gui.colorscheme;

import java.util.EventObject;

/** A change of the colors of a color scheme; the source is the scheme. */
public class ColorChangedEvent extends EventObject {
	public ColorChangedEvent(Object source) {
		super(source);
	}
}
