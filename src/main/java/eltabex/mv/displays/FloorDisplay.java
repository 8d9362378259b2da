package eltabex.mv.displays;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.domain.Floor;
import eltabex.domain.ModelImage;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.nativebuffered.Object3D;

/**
 * The background image of a floor, lying at the floor's elevation.
 */
public class FloorDisplay extends Object3D {
	private final Floor d_floor;

	public FloorDisplay(Floor floor) {
		d_floor = floor;
	}

	public Floor getFloor() {
		return d_floor;
	}

	/** The image's corners in the model; empty without an image. */
	@Override
	public AABox getBounds() {
		AABox box = new AABox();
		ModelImage img = d_floor.getBgImage();
		if (img == null || img.getLWTransform() == null) {
			return box;
		}
		Matrix4d toWorld = img.getLWTransform().getImageToWorld();
		double z = d_floor.getElevation().getValue(Geometry.LU);
		int w = img.getImage().getWidth(), h = img.getImage().getHeight();
		for (int i = 0; i < 4; i++) {
			Point3d p = new Point3d((i % 2) * w, (i / 2) * h, 0);
			toWorld.transform(p);
			p.z = z;
			box.add(p);
		}
		return box;
	}
}
