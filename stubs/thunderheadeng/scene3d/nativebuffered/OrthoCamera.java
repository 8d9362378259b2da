/*
 * Stand-in for the orthographic camera of the native 3D renderer; keeps the real projection math.
 */
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/**
 * A camera without perspective: the visible region is as high as the subject size, divided by
 * the zoom factor, at every distance.
 */
public class OrthoCamera extends Camera
{
	private double d_subjectSize;

	/** @param subjectSize the height of the visible region */
	public OrthoCamera(Point3d eye, Point3d ref, Vector3d up, double near, double far, double subjectSize)
	{
		super(eye, ref, up, near, far);
		d_subjectSize = subjectSize;
	}

	private OrthoCamera(OrthoCamera c)
	{
		super(c);
		d_subjectSize = c.d_subjectSize;
	}

	public Camera createCopyCam()
	{
		return new OrthoCamera(this);
	}

	public double getSubjectSize()
	{
		return d_subjectSize;
	}

	protected double getHalfHeight(double depth)
	{
		return d_subjectSize * 0.5 / d_zoom;
	}

	protected double getOffsetScale(double depth)
	{
		return 1.0;
	}

	/** Centres the bounds and sizes the view to them; the eye is placed in front of them all. */
	public void fillView(AABox bounds, int w, int h)
	{
		double r = getRadius(bounds);
		Point3d c = getCenter(bounds);
		AABox b = ensureValidForReset(new AABox(bounds), 10.0);
		Vector3d f = unit(getViewVector()), right = getRightVector(), up = getUpVector();
		double ex = 0, ey = 0;
		for (int i = 0; i < 8; i++)
		{
			Vector3d v = new Vector3d((i & 1) == 0 ? b.getMinX() : b.getMaxX(), (i & 2) == 0 ? b.getMinY() : b.getMaxY(),
				(i & 4) == 0 ? b.getMinZ() : b.getMaxZ());
			v.sub(c);
			ex = Math.max(ex, Math.abs(v.dot(right)));
			ey = Math.max(ey, Math.abs(v.dot(up)));
		}
		d_subjectSize = Math.max(2.0 * Math.max(ey, ex / aspect(w, h)) * 1.05, 1e-3);
		Point3d eye = new Point3d(c);
		eye.scaleAdd(-(2.0 * r + 1.0), f, eye);
		setLookAt(eye, c, up);
		d_zoom = 1.0;
		d_zoomLoc.set(0, 0);
		d_far = Math.max(d_far, 4.0 * r + 2.0);
	}
}
