package eltabex.util;

import java.util.Collection;

import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.geometry.objs.IDOF;

/**
 * Geometry operations on sets of model objects.
 */
public class GeomUtil {

    private GeomUtil() {
    }

    /**
     * The transforms that all the objects' geometries accept.
     */
    public static IDOF getDOF(Collection<? extends IPyroGeomSrc> srcs) {
        IDOF dof = IDOF.FREE;
        for (IPyroGeomSrc src : srcs) {
            dof = dof.restrict(src.getGeom().getDOF());
        }
        return dof;
    }
}
