/*
 * Stand-in for the camera of the native 3D renderer (thunderheadeng.scene3d.nativebuffered).
 * The renderer itself is not available; the camera keeps the real view and projection math,
 * which picking and the drawing tools use to turn mouse positions into model points.
 */
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * A camera: the eye, the reference point it looks at and the up direction, near and far
 * clipping distances, and a zoom factor with a zoom centre offset.
 * <p>
 * Screen points are pixels (x right, y down) with a depth z from 0 at the near clipping plane
 * to 1 at the far one, linear in the distance along the view direction.
 */
public abstract class Camera
{
	protected final Point3d d_eye;
	protected final Point3d d_ref;
	protected final Vector3d d_up;
	protected double d_near;
	protected double d_far;
	protected double d_zoom = 1.0;
	protected final Point2d d_zoomLoc = new Point2d();

	protected Camera(Point3d eye, Point3d ref, Vector3d up, double near, double far)
	{
		d_eye = new Point3d(eye);
		d_ref = new Point3d(ref);
		d_up = new Vector3d(up);
		d_near = near;
		d_far = far;
	}

	protected Camera(Camera c)
	{
		this(c.d_eye, c.d_ref, c.d_up, c.d_near, c.d_far);
		d_zoom = c.d_zoom;
		d_zoomLoc.set(c.d_zoomLoc);
	}

	public abstract Camera createCopyCam();

	/** Half the height of the visible region at distance <code>depth</code> along the view direction. */
	protected abstract double getHalfHeight(double depth);

	/** How the zoom centre offset scales with depth. */
	protected abstract double getOffsetScale(double depth);

	public Point3d getPosition()
	{
		return new Point3d(d_eye);
	}

	public Point3d getReference()
	{
		return new Point3d(d_ref);
	}

	/** From the eye to the reference point. */
	public Vector3d getViewVector()
	{
		Vector3d v = new Vector3d();
		v.sub(d_ref, d_eye);
		return v;
	}

	/** Along the view direction, from the eye to the depth of <code>p</code>. */
	public Vector3d getViewVector(Point3d p)
	{
		Vector3d f = unit(getViewVector());
		Vector3d v = new Vector3d();
		v.sub(p, d_eye);
		f.scale(v.dot(f));
		return f;
	}

	/** The unit up direction, square to the view direction. */
	public Vector3d getUpVector()
	{
		Vector3d f = unit(getViewVector());
		Vector3d u = new Vector3d(d_up);
		u.scaleAdd(-u.dot(f), f, u);
		if (u.lengthSquared() < 1e-20)
		{
			// up along the view: take any square direction
			u.set(Math.abs(f.z) < 0.9 ? 0 : 1, 0, Math.abs(f.z) < 0.9 ? 1 : 0);
			u.scaleAdd(-u.dot(f), f, u);
		}
		return unit(u);
	}

	/** The unit direction to the right on screen. */
	public Vector3d getRightVector()
	{
		Vector3d r = new Vector3d();
		r.cross(unit(getViewVector()), getUpVector());
		return unit(r);
	}

	public double getNearClip()
	{
		return d_near;
	}

	public double getFarClip()
	{
		return d_far;
	}

	public double getZoom()
	{
		return d_zoom;
	}

	public void setZoom(double zoom)
	{
		d_zoom = zoom;
	}

	/** The offset of the view's centre on the view plane (right, up). */
	public Point2d getZoomLoc()
	{
		return new Point2d(d_zoomLoc);
	}

	/** Places the camera. */
	public void setLookAt(Point3d eye, Point3d ref, Vector3d up)
	{
		d_eye.set(eye);
		d_ref.set(ref);
		d_up.set(up);
	}

	/**
	 * Moves the eye, and the reference point with it, to <code>eye</code> shifted by
	 * <code>offset</code> given in the camera's (right, up, view) axes.
	 */
	public void translateEye(Point3d eye, Vector3d offset)
	{
		Vector3d r = getRightVector(), u = getUpVector(), f = unit(getViewVector());
		Vector3d move = new Vector3d();
		move.sub(eye, d_eye);
		move.scaleAdd(offset.x, r, move);
		move.scaleAdd(offset.y, u, move);
		move.scaleAdd(offset.z, f, move);
		d_eye.add(move);
		d_ref.add(move);
	}

	/**
	 * Returns a usable box for resetting the view: <code>box</code> itself when it is finite and
	 * not empty (an empty box grows to a cube of side <code>size</code> about the origin), or a new
	 * such cube when it is unbounded.
	 */
	public AABox ensureValidForReset(AABox box, double size)
	{
		double h = size * 0.5;
		if (box.isEmpty())
			return box.add(new Point3d(-h, -h, -h), new Point3d(h, h, h));
		Point3d min = box.getMin(), max = box.getMax();
		if (!finite(min) || !finite(max))
			return new AABox(-h, -h, -h, h, h, h);
		return box;
	}

	/** Looks along <code>viewDir</code> with <code>up</code> up, then fills the view with <code>bounds</code>. */
	public void reset(Vector3d viewDir, Vector3d up, AABox bounds, int w, int h)
	{
		Point3d eye = new Point3d(d_ref);
		eye.sub(viewDir);
		setLookAt(eye, d_ref, up);
		fillView(bounds, w, h);
	}

	/** Moves the camera, keeping its direction, so that <code>bounds</code> fills a w by h view. */
	public abstract void fillView(AABox bounds, int w, int h);

	/** The radius of the sphere about <code>bounds</code> (made valid first). */
	protected double getRadius(AABox bounds)
	{
		AABox b = ensureValidForReset(new AABox(bounds), 10.0);
		return Math.max(b.getMin().distance(b.getMax()) * 0.5, 1e-3);
	}

	/** The centre of <code>bounds</code> (made valid first). */
	protected Point3d getCenter(AABox bounds)
	{
		AABox b = ensureValidForReset(new AABox(bounds), 10.0);
		return b.getCenter();
	}

	/** The screen point of <code>p</code> in a w by h view. */
	public Point3d worldToScreen(Point3d p, int w, int h)
	{
		Vector3d f = unit(getViewVector()), r = getRightVector(), u = getUpVector();
		Vector3d v = new Vector3d();
		v.sub(p, d_eye);
		double cz = v.dot(f);
		double hh = getHalfHeight(cz), hw = hh * aspect(w, h), off = getOffsetScale(cz);
		double nx = (v.dot(r) - d_zoomLoc.x * off) / hw;
		double ny = (v.dot(u) - d_zoomLoc.y * off) / hh;
		return new Point3d((nx + 1) * 0.5 * w, (1 - ny) * 0.5 * h, (cz - d_near) / (d_far - d_near));
	}

	/** The model point at screen point <code>s</code> of a w by h view. */
	public Point3d screenToWorld(Point3d s, int w, int h)
	{
		Vector3d f = unit(getViewVector()), r = getRightVector(), u = getUpVector();
		double cz = d_near + s.z * (d_far - d_near);
		double hh = getHalfHeight(cz), hw = hh * aspect(w, h), off = getOffsetScale(cz);
		double cx = (2.0 * s.x / Math.max(w, 1) - 1) * hw + d_zoomLoc.x * off;
		double cy = (1 - 2.0 * s.y / Math.max(h, 1)) * hh + d_zoomLoc.y * off;
		Point3d p = new Point3d(d_eye);
		p.scaleAdd(cx, r, p);
		p.scaleAdd(cy, u, p);
		p.scaleAdd(cz, f, p);
		return p;
	}

	/** The model size of one pixel at distance <code>depth</code> along the view direction in a view h pixels high. */
	public double getPixelSize(double depth, int h)
	{
		return 2.0 * getHalfHeight(depth) / Math.max(h, 1);
	}

	protected static double aspect(int w, int h)
	{
		return (w > 0 && h > 0) ? (double)w / h : 1.0;
	}

	protected static Vector3d unit(Vector3d v)
	{
		double len = v.length();
		if (len > 0)
			v.scale(1.0 / len);
		return v;
	}

	private static boolean finite(Point3d p)
	{
		return Double.isFinite(p.x) && Double.isFinite(p.y) && Double.isFinite(p.z);
	}
}
