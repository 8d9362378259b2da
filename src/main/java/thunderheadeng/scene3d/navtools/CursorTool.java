package thunderheadeng.scene3d.navtools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.tool.Tool;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.OverlayLayout;
import thunderheadeng.scene3d.nativebuffered.RenderComponent;
import thunderheadeng.scene3d.nativebuffered.View;
import thunderheadeng.scene3d.picking.DefaultFilter;
import thunderheadeng.scene3d.picking.GeomPicker;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.scene3d.picking.IsectInfo;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

/**
 * A tool driven by the mouse over a 3D view. It follows the cursor, snaps it to the geometry
 * under it (through the view's picker, as {@link #setSnapInfo} says) and to its snap
 * constraint, hands every mouse event to its {@link IToolFunction}, and draws cursor guides,
 * the snap marker and its status message over the view.
 */
public class CursorTool
	implements Tool, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, OverlayLayout.Layer
{
	/** How far, in pixels, the mouse may move between press and release for a click. */
	public static final double CLICK_PIXELS = 3.0;

	/** The cursor's place: where it is on screen, what it snapped to, and the resulting points. */
	public static class SnapInfo
	{
		public final long time;
		public final Point2d screenPt;
		/** The snapped point before the constraint (the cursor at the camera's focus depth if nothing was hit). */
		public final Point3d referenceSnap;
		/** The geometry under the cursor, best first. */
		public final List<IsectInfo> snaps;
		/** The point(s) after the constraint, best first; empty if there is none. */
		public final List<Point3d> constrained;

		public SnapInfo(long time, Point2d screenPt, Point3d referenceSnap, List<IsectInfo> snaps, Point3d[] constrained)
		{
			this.time = time;
			this.screenPt = screenPt;
			this.referenceSnap = referenceSnap;
			this.snaps = Collections.unmodifiableList(new ArrayList<IsectInfo>(snaps));
			this.constrained = Collections.unmodifiableList(Arrays.asList(constrained.clone()));
		}
	}

	/** A pick ray from the near to the far clipping plane. */
	public static class Ray
	{
		public final Point3d begin;
		public final Point3d end;
		/** Unit direction. */
		public final Vector3d dir;

		public Ray(Point3d begin, Point3d end)
		{
			this.begin = new Point3d(begin);
			this.end = new Point3d(end);
			dir = new Vector3d();
			dir.sub(end, begin);
			if (dir.lengthSquared() > 0)
				dir.normalize();
		}
	}

	/** A point that a snap constraint has no place for. */
	public static class ConstraintException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ConstraintException(String msg)
		{
			super(msg);
		}
	}

	private static Cursor s_blankCursor;

	private final IToolController d_ctrl;
	private final IToolFunction d_func;
	private View d_view;
	private Component d_comp;
	private boolean d_active;
	private SnapMode d_snapMode = SnapMode.NONE;
	private IIsectFilter d_snapFilter;
	private ISnapConstraint d_constraint;
	private SnapInfo d_p1 = emptySnap(null);
	private Point d_mouse;
	private Point d_pressAt;
	private boolean d_inside;
	private final Set<Integer> d_buttons = new HashSet<Integer>();
	private final Set<Integer> d_keys = new HashSet<Integer>();
	private boolean d_consume;
	private boolean d_cancelOnRightClick = true;
	private boolean d_guides;
	private boolean d_pointer = true;
	private int d_pause;
	private boolean d_repaintPending;
	private String d_status = "";

	public CursorTool(IToolController ctrl, IToolFunction func)
	{
		d_ctrl = ctrl;
		d_func = func;
	}

	public IToolFunction getFunction()
	{
		return d_func;
	}

	/** The controller the tool works for. */
	public IToolController getModelView()
	{
		return d_ctrl;
	}

	/** The view the tool works in: the one set, else the main view of its component. */
	public View getView()
	{
		if (d_view == null && getAttachedComponent() instanceof RenderComponent)
			return ((RenderComponent)getAttachedComponent()).getMainView();
		return d_view;
	}

	public void setView(View view)
	{
		d_view = view;
	}

	// ************************************************************************************************
	// * Snapping

	/** Sets how the cursor snaps to geometry; the filter is used by the filtered modes. */
	public void setSnapInfo(SnapMode mode, IIsectFilter filter)
	{
		d_snapMode = mode;
		d_snapFilter = filter;
	}

	protected Pair<SnapMode, IIsectFilter> getSnapInfo()
	{
		return new Pair<SnapMode, IIsectFilter>(d_snapMode, d_snapFilter);
	}

	/** The constraint applied to snapped points, or null. */
	public ISnapConstraint getSnapConstraint()
	{
		return d_constraint;
	}

	public void setSnapConstraint(ISnapConstraint c)
	{
		d_constraint = c;
	}

	/** <code>p</code> put on constraint <code>c</code> (unchanged if <code>c</code> is null). */
	protected Point3d constrain(ISnapConstraint c, Point3d p) throws ConstraintException
	{
		if (c == null)
			return p;
		Point3d q = c.snapPoint(p);
		if (q == null)
			throw new ConstraintException("no point of the constraint is near " + p);
		return q;
	}

	/** The cursor's current place. */
	public SnapInfo getP1()
	{
		return d_p1;
	}

	/** The pick ray through the cursor, or null before the cursor is over the view. */
	public Ray getPickRay()
	{
		View view = getView();
		if (view == null || d_mouse == null)
			return null;
		return new Ray(view.screenToWorld(new Point3d(d_mouse.x, d_mouse.y, 0)),
			view.screenToWorld(new Point3d(d_mouse.x, d_mouse.y, 1)));
	}

	private static SnapInfo emptySnap(Point p)
	{
		return new SnapInfo(System.currentTimeMillis(), p == null ? new Point2d() : new Point2d(p.x, p.y), null,
			Collections.<IsectInfo>emptyList(), new Point3d[0]);
	}

	/** Snaps the cursor: picks what is under it, then applies the constraint. */
	private void updateP1()
	{
		Ray ray = getPickRay();
		if (ray == null)
		{
			d_p1 = emptySnap(d_mouse);
			return;
		}
		Pair<SnapMode, IIsectFilter> info = getSnapInfo();
		GeomPicker picker = getView().getPicker();
		List<IsectInfo> snaps = Collections.emptyList();
		if (picker != null && info.v1 != SnapMode.NONE)
		{
			IIsectFilter any = new DefaultFilter();
			IIsectFilter filter = (info.v1 == SnapMode.ANY || info.v2 == null) ? any : info.v2;
			snaps = picker.pick(ray.begin, ray.end, filter);
			if (snaps.isEmpty() && info.v1 == SnapMode.FILTERED_TWO_PASS)
				snaps = picker.pick(ray.begin, ray.end, any);
		}
		ISnapConstraint c = getSnapConstraint();
		Point3d ref = snaps.isEmpty() ? null : snaps.get(0).isectPoint;
		Point3d pt = null;
		if (ref != null)
			pt = c == null ? ref : c.snapPoint(ref);
		else if (c != null)
		{
			Pair<Point3d, Point3d> onRay = c.snapRay(ray.begin, ray.dir);
			if (onRay != null)
				ref = pt = onRay.v2;
		}
		if (ref == null)
		{
			// nothing to snap to: the cursor's point at the depth of the camera's focus
			Camera cam = getView().getCamera();
			ref = new Point3d();
			ref.scaleAdd(cam.getViewVector(cam.getReference()).length() - cam.getNearClip(), ray.dir, ray.begin);
		}
		d_p1 = new SnapInfo(System.currentTimeMillis(), new Point2d(d_mouse.x, d_mouse.y), ref, snaps,
			pt == null ? new Point3d[0] : new Point3d[] { pt });
	}

	// ************************************************************************************************
	// * Mouse and keys

	/** True while mouse button <code>button</code> is held down. */
	public boolean isDragging(int button)
	{
		return d_buttons.contains(button);
	}

	/** The key codes held down. */
	public Set<Integer> getPressedKeys()
	{
		return Collections.unmodifiableSet(d_keys);
	}

	/** While set, mouse events are consumed after the tool handles them. */
	public void setConsumeEvents(boolean b)
	{
		d_consume = b;
	}

	/** Whether a right click (without dragging) cancels the tool. */
	public void setCancelOnRightClick(boolean b)
	{
		d_cancelOnRightClick = b;
	}

	public static boolean testBit(int value, int mask)
	{
		return (value & mask) == mask;
	}

	private void track(MouseEvent e)
	{
		d_mouse = e.getPoint();
		updateP1();
	}

	private void done(MouseEvent e)
	{
		if (d_consume)
			e.consume();
		updateCursor();
		repaintSurface();
	}

	public void mousePressed(MouseEvent e)
	{
		d_buttons.add(e.getButton());
		d_pressAt = e.getPoint();
		track(e);
		d_func.mousePressed(this, e);
		done(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		d_buttons.remove(e.getButton());
		track(e);
		d_func.mouseReleased(this, e);
		boolean click = d_pressAt != null && d_pressAt.distance(e.getPoint()) <= CLICK_PIXELS;
		d_pressAt = null;
		if (d_cancelOnRightClick && click && e.getButton() == MouseEvent.BUTTON3)
			cancel();
		done(e);
	}

	public void mouseClicked(MouseEvent e)
	{
		// clicks are handled as press and release
	}

	public void mouseMoved(MouseEvent e)
	{
		track(e);
		d_func.mouseMoved(this, e);
		done(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		track(e);
		d_func.mouseDragged(this, e);
		done(e);
	}

	public void mouseEntered(MouseEvent e)
	{
		d_inside = true;
		track(e);
		d_func.mouseEntered(this, e);
		done(e);
	}

	public void mouseExited(MouseEvent e)
	{
		d_inside = false;
		d_func.mouseExited(this, e);
		done(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		track(e);
		d_func.mouseWheelMoved(this, e);
		done(e);
	}

	public void keyPressed(KeyEvent e)
	{
		d_keys.add(e.getKeyCode());
		repaintSurface();
	}

	public void keyReleased(KeyEvent e)
	{
		d_keys.remove(e.getKeyCode());
		repaintSurface();
	}

	public void keyTyped(KeyEvent e)
	{
		// keys are followed by press and release
	}

	// ************************************************************************************************
	// * Life cycle

	/** The component the tool takes input from. */
	public Component getAttachedComponent()
	{
		return d_ctrl.getRenderComp();
	}

	public boolean isActive()
	{
		return d_active;
	}

	public void activate()
	{
		d_active = true;
		d_comp = getAttachedComponent();
		d_comp.addMouseListener(this);
		d_comp.addMouseMotionListener(this);
		d_comp.addMouseWheelListener(this);
		d_comp.addKeyListener(this);
		updateCursor();
		repaintSurface();
	}

	public void deactivate()
	{
		if (d_comp != null)
		{
			d_comp.removeMouseListener(this);
			d_comp.removeMouseMotionListener(this);
			d_comp.removeMouseWheelListener(this);
			d_comp.removeKeyListener(this);
			d_comp.setCursor(null);
			d_comp.repaint();
		}
		d_buttons.clear();
		d_keys.clear();
		d_comp = null;
		d_active = false;
	}

	/** Starts afresh: snaps the cursor again and redraws. */
	public void reset()
	{
		if (d_mouse != null)
			updateP1();
		repaintSurface();
	}

	/** Abandons the operation in progress. */
	public void cancel()
	{
		reset();
	}

	/** Ends the operation in progress. */
	public void finish()
	{
		reset();
	}

	// ************************************************************************************************
	// * Drawing

	public void setGuidesVisible(boolean b)
	{
		d_guides = b;
	}

	/** Whether the system mouse pointer shows over the view. */
	public void setPointerVisible(boolean b)
	{
		d_pointer = b;
		updateCursor();
	}

	private void updateCursor()
	{
		if (d_comp == null)
			return;
		if (d_pointer)
			d_comp.setCursor(d_func.getCursor(this));
		else
		{
			if (s_blankCursor == null)
				s_blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(
					new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "blank");
			d_comp.setCursor(s_blankCursor);
		}
	}

	/** Holds back repaints until the matching {@link #resumeRepaint()}. */
	public void pauseRepaint()
	{
		d_pause++;
	}

	public void resumeRepaint()
	{
		resumeRepaint(false);
	}

	/** Ends a pause; repaints if a repaint was held back or <code>force</code> is set. */
	public void resumeRepaint(boolean force)
	{
		if (d_pause > 0)
			d_pause--;
		d_repaintPending |= force;
		if (d_pause == 0 && d_repaintPending)
			repaintSurface();
	}

	public void repaintSurface()
	{
		if (d_pause > 0)
		{
			d_repaintPending = true;
			return;
		}
		d_repaintPending = false;
		Component c = d_comp != null ? d_comp : d_ctrl.getRenderComp();
		if (c != null)
			c.repaint();
	}

	/** The screen point of model point <code>p</code>. */
	public Point2d toScreen(Point3d p)
	{
		Point3d s = getView().worldToScreen(p);
		return new Point2d(s.x, s.y);
	}

	/** The message shown in the view: by default the cursor's coordinates. */
	protected String getStatusMessage()
	{
		return d_p1.constrained.isEmpty() ? "" : toString(d_p1.constrained.get(0));
	}

	public void updateStatusMessage()
	{
		d_status = getStatusMessage();
		repaintSurface();
	}

	/** A length in model units, shown in the controller's display unit. */
	protected String toString(double len)
	{
		Unit[] u = d_ctrl.getLengthUnits();
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
		return nf.format(UnitDouble.convert(len, u[0], u[u.length - 1])) + " " + u[u.length - 1];
	}

	/** A point in model units, shown in the controller's display unit. */
	protected String toString(Point3d p)
	{
		Unit[] u = d_ctrl.getLengthUnits();
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
		Unit from = u[0], to = u[u.length - 1];
		return "(" + nf.format(UnitDouble.convert(p.x, from, to)) + ", " + nf.format(UnitDouble.convert(p.y, from, to))
			+ ", " + nf.format(UnitDouble.convert(p.z, from, to)) + ") " + to;
	}

	/** Draws the guides through the cursor, the snap marker, the function's feedback and the status message. */
	public void render(Graphics2D g, int width, int height)
	{
		if (d_inside && d_mouse != null)
		{
			Point2d at = new Point2d(d_mouse.x, d_mouse.y);
			if (!d_p1.constrained.isEmpty() && getView() != null)
				at = toScreen(d_p1.constrained.get(0));
			int x = (int)Math.round(at.x), y = (int)Math.round(at.y);
			if (d_guides)
			{
				g.setColor(Color.LIGHT_GRAY);
				g.drawLine(0, y, width, y);
				g.drawLine(x, 0, x, height);
			}
			if (!d_p1.snaps.isEmpty())
			{
				g.setColor(Color.ORANGE);
				g.drawRect(x - 4, y - 4, 8, 8);
			}
		}
		d_func.paint(this, g);
		if (!d_status.isEmpty())
		{
			g.setColor(Color.WHITE);
			g.drawString(d_status, 4, height - 4);
		}
	}
}
