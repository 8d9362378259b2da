package eltabex.mv;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JToolBar;
import javax.vecmath.Point3d;

import org.junit.Before;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;

import thunderheadeng.geometry.AABox;
import thunderheadeng.gui.tool.Tool;
import thunderheadeng.scene3d.nativebuffered.RenderComponent;

/**
 * A model view on a new model, in the 2D top view, snapping to a sketch grid of 0.5 m; and
 * the mouse, driven on the view at model points.
 */
public abstract class ModelViewTestBase {
	protected PyroMod d_model;
	protected ModelView d_mv;
	protected RenderComponent d_comp;

	@Before
	public void setUpView() {
		EltaBex app = new EltaBex(false);
		d_model = app.getMediator();
		d_mv = new ModelView(d_model, app.getColorManager());
		d_comp = d_mv.getRenderComponent();
		d_comp.setSize(800, 600);
		d_mv.enter2DMode();
		d_mv.setSketchGridSpacing(0.5);
		d_mv.setActiveSnapper(ModelView.SNAPPER_SKETCH_GRID);
		d_mv.resetCurrentCamera();
	}

	/** Makes the view's tool of this name current. */
	protected Tool useTool(String name) {
		for (JToolBar bar : new JToolBar[] { d_mv.getCreateToolbar(), d_mv.getEditToolbar() }) {
			for (Component c : bar.getComponents()) {
				Action a = (c instanceof AbstractButton && c.isVisible()) ? ((AbstractButton) c).getAction() : null;
				if (a != null && Intl.intl(name).equals(a.getValue(Action.NAME))) {
					a.actionPerformed(null);
					flushEvents();
					return d_mv.getToolManager().getCurrentTool();
				}
			}
		}
		fail("no tool " + name);
		return null;
	}

	/** Waits for what the view left for the event thread (such as clearing the selection). */
	private static void flushEvents() {
		try {
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected Point screen(double x, double y, double z) {
		Point3d s = d_mv.getMainView().worldToScreen(new Point3d(x, y, z));
		return new Point((int) Math.round(s.x), (int) Math.round(s.y));
	}

	private void mouse(int id, Point p, int mods, int button) {
		d_comp.dispatchEvent(new MouseEvent(d_comp, id, System.currentTimeMillis(), mods, p.x, p.y, 1, false, button));
	}

	/** A left click at model point (x, y, z). */
	protected void click(double x, double y, double z) {
		Point p = screen(x, y, z);
		mouse(MouseEvent.MOUSE_MOVED, p, 0, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, p, 0, MouseEvent.BUTTON1);
	}

	/** A left drag in the plane z from (x1, y1) to (x2, y2). */
	protected void drag(double x1, double y1, double x2, double y2, double z) {
		Point a = screen(x1, y1, z), b = screen(x2, y2, z);
		mouse(MouseEvent.MOUSE_MOVED, a, 0, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_PRESSED, a, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, new Point((a.x + b.x) / 2, (a.y + b.y) / 2), InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_DRAGGED, b, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_RELEASED, b, 0, MouseEvent.BUTTON1);
	}

	protected static AABox box(double x0, double y0, double z0, double x1, double y1, double z1) {
		return new AABox(x0, y0, z0, x1, y1, z1);
	}

	protected static boolean near(AABox a, AABox b) {
		return a.getMin().epsilonEquals(b.getMin(), 1e-6) && a.getMax().epsilonEquals(b.getMax(), 1e-6);
	}
}
