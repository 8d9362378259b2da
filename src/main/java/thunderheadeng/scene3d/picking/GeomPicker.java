package thunderheadeng.scene3d.picking;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.LineSegRTreeTest;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.View;

/**
 * Finds what lies under points and rectangles of a view: the objects of a pick root, through
 * the view's camera. A point pick keeps faces the ray crosses, and edges and vertices that pass
 * within {@link #SNAP_PIXELS} of it on screen, drops what nearer faces hide, and orders the hits
 * best first: vertices, then edges, then faces; model geometry before unbounded guides; then by
 * the root's preference; then faces by depth, edges and vertices by nearness to the cursor.
 */
public class GeomPicker
{
	/** How near the cursor, in pixels, an edge or vertex is picked. */
	public static final double SNAP_PIXELS = 6.0;

	private final IPickRoot d_root;
	private final View d_view;

	/** A picker for <code>view</code>; the view is given the picker (see {@link View#getPicker()}). */
	public GeomPicker(IPickRoot root, View view)
	{
		d_root = root;
		d_view = view;
		view.setPicker(this);
	}

	/** The hits under screen point (x, y), best first. */
	public List<IsectInfo> pick(double x, double y, IIsectFilter filter)
	{
		return pick(d_view.screenToWorld(new Point3d(x, y, 0)), d_view.screenToWorld(new Point3d(x, y, 1)), filter);
	}

	/** The hits along the ray from <code>origin</code> to <code>end</code>, best first. */
	public List<IsectInfo> pick(Point3d origin, Point3d end, IIsectFilter filter)
	{
		Collector coll = new Collector(origin, end, filter);
		for (IPickConfig config : d_root.getPickConfigs())
		{
			coll.d_clip = config.getClippingRegion();
			for (IPickable obj : find(config, coll))
			{
				if (d_root.isVisible(obj))
					d_root.pickPoints(obj, coll, filter, origin, end, coll.d_dir, coll);
			}
		}
		return coll.getResult();
	}

	/** The objects that meet the region of the view inside screen rectangle <code>r</code>. */
	public Collection<Object> pickBox(Rectangle r, IIsectFilter filter)
	{
		Point3d[] near = new Point3d[4], far = new Point3d[4];
		for (int i = 0; i < 4; i++)
		{
			double x = (i == 1 || i == 2) ? r.getMaxX() : r.getMinX();
			double y = (i >= 2) ? r.getMaxY() : r.getMinY();
			near[i] = d_view.screenToWorld(new Point3d(x, y, 0));
			far[i] = d_view.screenToWorld(new Point3d(x, y, 1));
		}
		Point3d inside = new Point3d();
		for (int i = 0; i < 4; i++)
		{
			inside.add(near[i]);
			inside.add(far[i]);
		}
		inside.scale(1.0 / 8);
		List<Plane3d> planes = new ArrayList<Plane3d>();
		for (int i = 0; i < 4; i++)
			planes.add(outward(near[i], near[(i + 1) % 4], far[i], inside));
		planes.add(outward(near[0], near[1], near[2], inside));
		planes.add(outward(far[0], far[1], far[2], inside));

		final Collection<Object> out = new LinkedHashSet<Object>();
		IBoxCollector coll = new IBoxCollector()
		{
			public void add(Object obj)
			{
				out.add(obj);
			}
		};
		for (IPickConfig config : d_root.getPickConfigs())
		{
			List<Plane3d> all = new ArrayList<Plane3d>(planes);
			Collections.addAll(all, config.getClippingRegion().getPlanes());
			ConvexHull hull = new ConvexHull(all.toArray(new Plane3d[all.size()]));
			for (IPickable obj : find(config, hull))
			{
				if (d_root.isVisible(obj))
					d_root.pickBox(obj, coll, filter, hull);
			}
		}
		return out;
	}

	private List<IPickable> find(IPickConfig config, ITest<AABox> test)
	{
		final List<IPickable> found = new ArrayList<IPickable>();
		d_root.find(config, test, new IResult<IPickable>()
		{
			public void mark(IPickable obj, Containment contain)
			{
				if (contain.positive && !found.contains(obj))
					found.add(obj);
			}
		});
		return found;
	}

	/** The plane through a, b and c, its normal pointing away from <code>inside</code>. */
	private static Plane3d outward(Point3d a, Point3d b, Point3d c, Point3d inside)
	{
		Vector3d u = new Vector3d(), v = new Vector3d(), n = new Vector3d();
		u.sub(b, a);
		v.sub(c, a);
		n.cross(u, v);
		Plane3d p = new Plane3d(n, a);
		if (p.dot(inside) > 0)
			n.negate();
		return new Plane3d(n, a);
	}

	private static int rank(GeomType type)
	{
		switch (type)
		{
		case VERTEX:
		case FACE_VERTEX:
			return 0;
		case EDGE:
		case FACE_EDGE:
			return 1;
		default:
			return 2;
		}
	}

	private static boolean finite(AABox b)
	{
		Point3d min = b.getMin(), max = b.getMax();
		return Double.isFinite(min.x) && Double.isFinite(min.y) && Double.isFinite(min.z) && Double.isFinite(max.x)
			&& Double.isFinite(max.y) && Double.isFinite(max.z);
	}

	private static class Hit
	{
		final IsectInfo info;
		final boolean infinite;

		Hit(IsectInfo info, boolean infinite)
		{
			this.info = info;
			this.infinite = infinite;
		}
	}

	/**
	 * Gathers the hits of one point pick, and tests bounds against the ray grown by the snap
	 * distance at their depth.
	 */
	private class Collector implements IIsectCollector, ITest<AABox>
	{
		private final Point3d d_origin;
		private final Vector3d d_dir;
		private final double d_len;
		private final IIsectFilter d_filter;
		private final Camera d_cam;
		private final int d_w, d_h;
		private final Point3d d_screen;
		private final LineSegRTreeTest d_segTest;
		private final List<Hit> d_hits = new ArrayList<Hit>();
		ConvexHull d_clip = new ConvexHull();

		Collector(Point3d origin, Point3d end, IIsectFilter filter)
		{
			d_origin = new Point3d(origin);
			d_dir = new Vector3d();
			d_dir.sub(end, origin);
			d_len = d_dir.length();
			if (d_len > 0)
				d_dir.scale(1.0 / d_len);
			d_filter = filter;
			d_cam = d_view.getCamera();
			d_w = d_view.getComponent().getWidth();
			d_h = d_view.getComponent().getHeight();
			d_screen = d_cam.worldToScreen(origin, d_w, d_h);
			d_segTest = new LineSegRTreeTest(origin, end);
		}

		/** The model size of the snap distance at distance <code>t</code> along the ray. */
		private double snapSize(double t)
		{
			return d_cam.getPixelSize(Math.max(t, d_cam.getNearClip()), d_h) * SNAP_PIXELS;
		}

		public Containment test(AABox box)
		{
			if (box.isEmpty())
				return Containment.OUTSIDE;
			if (!finite(box))
				return Containment.INTERSECTS;
			Point3d c = box.getCenter();
			double t = (c.x - d_origin.x) * d_dir.x + (c.y - d_origin.y) * d_dir.y + (c.z - d_origin.z) * d_dir.z;
			double g = snapSize(Math.min(t + box.getMin().distance(box.getMax()) * 0.5, d_len));
			return d_segTest.test(new AABox(box.getMinX() - g, box.getMinY() - g, box.getMinZ() - g, box.getMaxX() + g,
				box.getMaxY() + g, box.getMaxZ() + g));
		}

		public void add(Object owner, Point3d pt, GeomType type, IPrimitive prim)
		{
			add(owner, pt, type, prim, false);
		}

		public void addInfinite(Object owner, Point3d pt, GeomType type, IPrimitive prim)
		{
			add(owner, pt, type, prim, true);
		}

		private void add(Object owner, Point3d pt, GeomType type, IPrimitive prim, boolean infinite)
		{
			if (pt == null || !d_filter.acceptGeomType(owner, type) || !d_clip.contains(pt))
				return;
			if (type == GeomType.FACE && d_root.isWireframe(owner))
				return;
			double t = (pt.x - d_origin.x) * d_dir.x + (pt.y - d_origin.y) * d_dir.y + (pt.z - d_origin.z) * d_dir.z;
			double eps = 1e-9 * (1 + d_len);
			if (t < -eps || t > d_len + eps)
				return;
			Point3d s = d_cam.worldToScreen(pt, d_w, d_h);
			double dist = Math.hypot(s.x - d_screen.x, s.y - d_screen.y);
			if (dist > (type == GeomType.FACE ? 1.0 : SNAP_PIXELS))
				return;
			d_hits.add(new Hit(new IsectInfo(type, owner, new Point3d(pt), prim, new RayPointProx(t, dist)), infinite));
		}

		List<IsectInfo> getResult()
		{
			double tOcc = Double.POSITIVE_INFINITY;
			for (Hit h : d_hits)
			{
				if (h.info.type == GeomType.FACE && !h.infinite && d_root.isOcclusionSource(h.info.obj))
					tOcc = Math.min(tOcc, h.info.prox.t);
			}
			List<Hit> kept = new ArrayList<Hit>();
			for (Hit h : d_hits)
			{
				double t = h.info.prox.t;
				if (t <= tOcc + snapSize(t) || !d_root.isOcclusionTarget(h.info.obj))
					kept.add(h);
			}
			Collections.sort(kept, new Comparator<Hit>()
			{
				public int compare(Hit a, Hit b)
				{
					int c = rank(a.info.type) - rank(b.info.type);
					if (c == 0)
						c = Boolean.compare(a.infinite, b.infinite);
					if (c == 0)
						c = d_root.compare(a.info.obj, b.info.obj);
					if (c != 0)
						return c;
					// faces by depth, edges and vertices by nearness to the cursor
					return rank(a.info.type) == 2 ? a.info.prox.compareTo(b.info.prox)
						: Double.compare(a.info.prox.dist, b.info.prox.dist) != 0
							? Double.compare(a.info.prox.dist, b.info.prox.dist) : Double.compare(a.info.prox.t, b.info.prox.t);
				}
			});
			List<IsectInfo> out = new ArrayList<IsectInfo>(kept.size());
			for (Hit h : kept)
				out.add(h.info);
			return out;
		}
	}
}
