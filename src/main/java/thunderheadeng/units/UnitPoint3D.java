package thunderheadeng.units;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

/**
 * A point (or vector) whose three coordinates are measured in one unit. Immutable. Two points
 * are equal when their coordinates are equal as {@link UnitDouble}s.
 */
public final class UnitPoint3D implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double d_x, d_y, d_z;
	private final Unit<?> d_unit;

	public UnitPoint3D(double x, double y, double z, Unit<?> unit) {
		if (unit == null)
			throw new NullPointerException("unit");
		d_x = x;
		d_y = y;
		d_z = z;
		d_unit = unit;
	}

	public UnitPoint3D(Tuple3d p, Unit<?> unit) {
		this(p.x, p.y, p.z, unit);
	}

	/** Takes the unit of <code>x</code>; <code>y</code> and <code>z</code> are converted to it. */
	public UnitPoint3D(UnitDouble x, UnitDouble y, UnitDouble z) {
		this(x.getValueNoUnit(), y.getValue(x.getUnit()), z.getValue(x.getUnit()), x.getUnit());
	}

	/** @param xyz the x, y and z coordinates */
	public UnitPoint3D(UnitDouble[] xyz) {
		this(coord(xyz, 0), coord(xyz, 1), coord(xyz, 2));
	}

	private static UnitDouble coord(UnitDouble[] xyz, int i) {
		if (xyz.length != 3)
			throw new IllegalArgumentException("A point needs 3 coordinates, not " + xyz.length);
		return xyz[i];
	}

	public Unit<?> getUnit() {
		return d_unit;
	}

	/** @return the x coordinate in this point's unit */
	public double x() {
		return d_x;
	}

	public double y() {
		return d_y;
	}

	public double z() {
		return d_z;
	}

	/** @return the x coordinate in <code>unit</code> */
	public double x(Unit<?> unit) {
		return UnitDouble.convert(d_x, d_unit, unit);
	}

	public double y(Unit<?> unit) {
		return UnitDouble.convert(d_y, d_unit, unit);
	}

	public double z(Unit<?> unit) {
		return UnitDouble.convert(d_z, d_unit, unit);
	}

	public UnitDouble xu() {
		return new UnitDouble(d_x, d_unit);
	}

	public UnitDouble yu() {
		return new UnitDouble(d_y, d_unit);
	}

	public UnitDouble zu() {
		return new UnitDouble(d_z, d_unit);
	}

	/** @return the point with its coordinates in <code>unit</code> */
	public Point3d getPoint3dValue(Unit<?> unit) {
		return new Point3d(x(unit), y(unit), z(unit));
	}

	/** @return the vector from the origin to this point, in <code>unit</code> */
	public Vector3d getVector3dValue(Unit<?> unit) {
		return new Vector3d(x(unit), y(unit), z(unit));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UnitPoint3D))
			return false;
		UnitPoint3D p = (UnitPoint3D) o;
		return xu().equals(p.xu()) && yu().equals(p.yu()) && zu().equals(p.zu());
	}

	@Override
	public int hashCode() {
		return (xu().hashCode() * 31 + yu().hashCode()) * 31 + zu().hashCode();
	}

	/** @return e.g. <code>(1.0, 2.0, 0.5) m</code> */
	@Override
	public String toString() {
		return "(" + d_x + ", " + d_y + ", " + d_z + ") " + d_unit;
	}
}
