package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.geom.Geometry;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * Where a device sits on a solid face (FDS XYZ, IOR and ROTATION): the point, the normal of the
 * face it is attached to, and its turn about that normal. Values are immutable; the setters
 * return a new location.
 */
public class AttachedPointLoc implements Serializable {
	static final long serialVersionUID = 1L;

	public final UnitPoint3D d_location;
	/** The outward normal of the face the device is on. */
	public final Vector3d d_faceNormal;
	public final UnitDouble d_rotation;

	public AttachedPointLoc(UnitPoint3D location, Vector3d faceNormal, UnitDouble rotation) {
		d_location = location;
		d_faceNormal = new Vector3d(faceNormal);
		d_rotation = rotation;
	}

	/** Returns this location moved to <code>loc</code> (in model length units). */
	public AttachedPointLoc setLoc(Point3d loc) {
		return new AttachedPointLoc(new UnitPoint3D(loc, Geometry.LU), d_faceNormal, d_rotation);
	}
}
