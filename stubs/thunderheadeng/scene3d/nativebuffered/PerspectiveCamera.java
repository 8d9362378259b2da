/*
 * Stand-in for the perspective camera of the native 3D renderer; keeps the real projection math.
 */
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * A camera with perspective: the visible region widens with distance by the vertical field of
 * view, narrowed by the zoom factor.
 */
public class PerspectiveCamera extends Camera
{
	private double d_fov;

	/** @param fovDeg the vertical field of view in degrees */
	public PerspectiveCamera(Point3d eye, Point3d ref, Vector3d up, double near, double far, double fovDeg)
	{
		super(eye, ref, up, near, far);
		d_fov = Math.toRadians(fovDeg);
	}

	private PerspectiveCamera(PerspectiveCamera c)
	{
		super(c);
		d_fov = c.d_fov;
	}

	public Camera createCopyCam()
	{
		return new PerspectiveCamera(this);
	}

	/** The vertical field of view in radians. */
	public double getFOV()
	{
		return d_fov;
	}

	protected double getHalfHeight(double depth)
	{
		return depth * Math.tan(d_fov * 0.5) / d_zoom;
	}

	protected double getOffsetScale(double depth)
	{
		return depth;
	}

	public void fillView(AABox bounds, int w, int h)
	{
		double r = getRadius(bounds);
		Point3d c = getCenter(bounds);
		double half = Math.atan(Math.tan(d_fov * 0.5) * Math.min(1.0, aspect(w, h)));
		double dist = r / Math.sin(half);
		Vector3d f = unit(getViewVector());
		Point3d eye = new Point3d(c);
		eye.scaleAdd(-dist, f, eye);
		setLookAt(eye, c, getUpVector());
		d_zoom = 1.0;
		d_zoomLoc.set(0, 0);
		d_far = Math.max(d_far, 2.0 * (dist + r));
	}
}
