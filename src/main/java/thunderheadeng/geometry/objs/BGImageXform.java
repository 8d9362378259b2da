package thunderheadeng.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Where a background image lies in the model: its lower left corner at <code>origin</code>,
 * <code>scale</code> model units per pixel, turned by <code>angle</code> radians about the
 * vertical axis through that corner.
 */
public class BGImageXform implements Serializable {
	static final long serialVersionUID = 1L;

	public final Point3d origin;
	public final double scale;
	public final double angle;

	public BGImageXform(Point3d origin, double scale, double angle) {
		this.origin = new Point3d(origin);
		this.scale = scale;
		this.angle = angle;
	}

	/** Returns the transform from pixel coordinates (x right, y up, from the lower left) to the model. */
	public Matrix4d getImageToWorld() {
		Matrix4d m = new Matrix4d();
		m.rotZ(angle);
		m.mul(scale);
		m.m33 = 1;
		m.setTranslation(new Vector3d(origin));
		return m;
	}
}
