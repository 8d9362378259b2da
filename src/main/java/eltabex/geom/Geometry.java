package eltabex.geom;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPointOptimizer;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.HashPool;

/**
 * Conventions of the model geometry: its length unit, and the way geometry is stored in
 * model objects.
 */
public class Geometry {

    /** The unit of the coordinates of model geometry. */
    public static final Unit<?> LU = SI.METER;

    /** Shares equal points among the geometries of the model. */
    public static final HashPool<Point3d> P3D_POOL = new HashPool<Point3d>();

    /** Coordinates closer than this to a multiple of it are taken as that multiple. */
    private static final double CLEAN_TOL = 1e-9;

    /**
     * The coordinate axes, as the user picks one.
     */
    public enum Axis {
        X, Y, Z;
    }

    private Geometry() {
    }

    /**
     * Returns <code>geom</code> ready to be kept by a model object: its points shared with
     * equal points of other geometry and, if <code>clean</code>, with the rounding noise of
     * earlier calculations taken off.
     */
    public static IGeom finalize(IGeom geom, final boolean clean) {
        return geom.optimize(new IPointOptimizer() {
            public Point3d optimize(Point3d p) {
                if (!clean) {
                    return P3D_POOL.get(p);
                }
                return P3D_POOL.get(Util3D.round(p, CLEAN_TOL));
            }
        });
    }

    /**
     * Returns <code>p</code> transformed by the affine transform <code>xf</code> (which works
     * in {@link #LU}).
     */
    public static UnitPoint3D xform(Matrix4d xf, UnitPoint3D p) {
        return new UnitPoint3D(Util3D.xform(xf, p.getPoint3dValue(LU)), LU);
    }
}
