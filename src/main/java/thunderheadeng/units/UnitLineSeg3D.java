package thunderheadeng.units;

import java.io.Serializable;

/** A straight line segment between two points with units, such as a beam detector's path. Immutable. */
public final class UnitLineSeg3D implements Serializable {
	private static final long serialVersionUID = 1L;

	private final UnitPoint3D d_p1, d_p2;

	public UnitLineSeg3D(UnitPoint3D p1, UnitPoint3D p2) {
		if (p1 == null || p2 == null)
			throw new NullPointerException("end point");
		d_p1 = p1;
		d_p2 = p2;
	}

	/** @return the start point */
	public UnitPoint3D getP1() {
		return d_p1;
	}

	/** @return the end point */
	public UnitPoint3D getP2() {
		return d_p2;
	}
}
