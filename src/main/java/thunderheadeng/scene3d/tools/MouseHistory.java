package thunderheadeng.scene3d.tools;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.scene3d.navtools.CursorTool;

/**
 * The points a drawing tool has been given: committed points (clicks, typed points) followed by
 * at most one uncommitted point that follows the cursor. A button-1 press commits the cursor's
 * point; a release after dragging commits it again, so both click-click and press-drag-release
 * draw.
 */
public class MouseHistory
{
	/** One point of the history. */
	public static class Point
	{
		public final Point3d p;
		public final boolean committed;
		/** The snap that made the point. */
		public final CursorTool.SnapInfo snap;

		public Point(CursorTool.SnapInfo snap, boolean committed)
		{
			this.p = new Point3d(snap.constrained.get(0));
			this.committed = committed;
			this.snap = snap;
		}
	}

	/** Told of every point added. */
	public interface IListener
	{
		public void pointAdded(MouseHistory source, Point added);
	}

	private final LinkedList<Point> d_points = new LinkedList<Point>();
	private final List<IListener> d_listeners = new ArrayList<IListener>();
	private java.awt.Point d_pressAt;

	public void addListener(IListener l)
	{
		if (!d_listeners.contains(l))
			d_listeners.add(l);
	}

	/** The points, oldest first; the last may be uncommitted. */
	public LinkedList<Point> getHistory()
	{
		return d_points;
	}

	public List<Point3d> getAllPoints()
	{
		List<Point3d> out = new ArrayList<Point3d>(d_points.size());
		for (Point p : d_points)
			out.add(new Point3d(p.p));
		return out;
	}

	public int size()
	{
		return d_points.size();
	}

	public int committedSize()
	{
		int n = 0;
		for (Point p : d_points)
		{
			if (p.committed)
				n++;
		}
		return n;
	}

	/** The last committed point, or null. */
	public Point getLastCommittedPoint()
	{
		for (int i = d_points.size() - 1; i >= 0; i--)
		{
			if (d_points.get(i).committed)
				return d_points.get(i);
		}
		return null;
	}

	/** The location of the last committed point, or null. */
	public Point3d getLastCommitted()
	{
		Point p = getLastCommittedPoint();
		return p == null ? null : new Point3d(p.p);
	}

	public void reset()
	{
		d_points.clear();
		d_pressAt = null;
	}

	/**
	 * Adds a point in place of the uncommitted one; a snap without a point is passed over.
	 */
	public void addPoint(CursorTool.SnapInfo snap, boolean commit)
	{
		if (snap == null || snap.constrained.isEmpty())
			return;
		if (!d_points.isEmpty() && !d_points.getLast().committed)
			d_points.removeLast();
		Point p = new Point(snap, commit);
		d_points.add(p);
		for (IListener l : new ArrayList<IListener>(d_listeners))
			l.pointAdded(this, p);
	}

	public void mouseMoved(CursorTool tool, MouseEvent e, CursorTool.SnapInfo pt)
	{
		addPoint(pt, false);
	}

	public void mouseDragged(CursorTool tool, MouseEvent e, CursorTool.SnapInfo pt)
	{
		addPoint(pt, false);
	}

	public void mousePressed(CursorTool tool, MouseEvent e, CursorTool.SnapInfo pt)
	{
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		d_pressAt = e.getPoint();
		addPoint(pt, true);
	}

	public void mouseReleased(CursorTool tool, MouseEvent e, CursorTool.SnapInfo pt)
	{
		if (e.getButton() != MouseEvent.BUTTON1 || d_pressAt == null)
			return;
		boolean dragged = d_pressAt.distance(e.getPoint()) > CursorTool.CLICK_PIXELS;
		d_pressAt = null;
		if (dragged)
			addPoint(pt, true);
	}
}
