package eltabex.geom;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.TexOrigin;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.geom.IUVPrim;

/**
 * Texture coordinates of faces as FDS lays textures out: from the texture origin, along the
 * two coordinate axes of the plane most facing the face, in model length units.
 */
public class TexCoordGenerator implements IUVPrim {

    static final long serialVersionUID = 1L;

    /** The texture origin, in world coordinates. */
    private final Point3d d_origin;

    public TexCoordGenerator(IGeom geom, TexOrigin origin) {
        d_origin = origin.getOrigin(geom);
    }

    /**
     * The texture coordinates of point <code>p</code> of a face with normal <code>normal</code>.
     */
    public Point2d getTexCoord(Point3d p, Vector3d normal) {
        double[] d = { p.x - d_origin.x, p.y - d_origin.y, p.z - d_origin.z };
        switch (Util3D.getClosestAxis(normal)) {
        case 0:
            return new Point2d(d[1], d[2]);
        case 1:
            return new Point2d(d[0], d[2]);
        default:
            return new Point2d(d[0], d[1]);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof TexCoordGenerator && d_origin.equals(((TexCoordGenerator) obj).d_origin);
    }

    public int hashCode() {
        return d_origin.hashCode();
    }
}
