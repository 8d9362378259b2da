package thunderheadeng.gui;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/** A component listener that ignores every event its subclass does not take. */
public abstract class AbstractComponentListener implements ComponentListener {
	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}
}
