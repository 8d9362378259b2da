package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import eltabex.geom.Geometry;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * Where a device stands free in space (FDS XYZ, ORIENTATION and ROTATION). Values are
 * immutable; the setters return a new location.
 */
public class FreePointLoc implements Serializable {
	static final long serialVersionUID = 1L;

	public final UnitPoint3D d_location;
	/** The direction the device points in; FDS's default is straight down. */
	public final Vector3d d_orientation;
	/** The turn of the device about its orientation. */
	public final UnitDouble d_rotation;

	/** At the origin, pointing down, not turned. */
	public FreePointLoc() {
		this(new UnitPoint3D(0, 0, 0, SI.METER));
	}

	/** At <code>location</code>, pointing down, not turned. */
	public FreePointLoc(UnitPoint3D location) {
		this(location, new Vector3d(0, 0, -1), new UnitDouble(0, NonSI.DEGREE_ANGLE));
	}

	public FreePointLoc(UnitPoint3D location, Vector3d orientation, UnitDouble rotation) {
		d_location = location;
		d_orientation = new Vector3d(orientation);
		d_rotation = rotation;
	}

	/** Returns this location moved to <code>loc</code> (in model length units). */
	public FreePointLoc setLoc(Point3d loc) {
		return new FreePointLoc(new UnitPoint3D(loc, Geometry.LU), d_orientation, d_rotation);
	}
}
