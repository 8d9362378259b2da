/*
 * Stand-in for the native 3D render component: a plain Swing component that draws its layers
 * with Java2D (backgrounds and tool overlays; scene geometry is not drawn).
 */
package thunderheadeng.scene3d.nativebuffered;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The component that shows the 3D view.
 */
public class RenderComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** A render area holding a layout of layers. */
	public static class Panel implements OverlayLayout.Layer
	{
		private OverlayLayout d_layout = new OverlayLayout();

		public void setLayoutManager(OverlayLayout layout)
		{
			d_layout = layout;
		}

		public void render(Graphics2D g, int width, int height)
		{
			d_layout.render(g, width, height);
		}
	}

	private final Panel d_root = new Panel();
	private View d_mainView;
	private int d_paused;
	private boolean d_repaintPending;

	public RenderComponent()
	{
		setFocusable(true);
	}

	public Panel getRootPanel()
	{
		return d_root;
	}

	/** The first view made on this component, or null. */
	public View getMainView()
	{
		return d_mainView;
	}

	void viewCreated(View view)
	{
		if (d_mainView == null)
			d_mainView = view;
	}

	/** Holds back repaints until {@link #resumeRender()}; calls nest. */
	public void pauseRender()
	{
		d_paused++;
	}

	public void resumeRender()
	{
		if (d_paused > 0 && --d_paused == 0 && d_repaintPending)
		{
			d_repaintPending = false;
			repaint();
		}
	}

	public void repaint(long tm, int x, int y, int width, int height)
	{
		if (d_paused > 0)
			d_repaintPending = true;
		else
			super.repaint(tm, x, y, width, height);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		d_root.render((Graphics2D)g, getWidth(), getHeight());
	}
}
