package eltabex.domain;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.geom.IGeomSource;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.Polygon;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/**
 * Geometry operations of the model objects: per-face data (surfaces, colors) kept either as
 * one value for all faces or as one value per face, and the display of geometry.
 */
public class GeomUtil {

    private GeomUtil() {
    }

    /**
     * Returns the task that tells the views that <code>obj</code> must be shown anew (when an
     * object it depends on changed its look); undoing it does the same.
     */
    public static Task taskChanged(final IPyroObject obj) {
        return new AUndoableTask() {
            public void run() {
                obj.changedEvt();
            }

            public void undo() {
                obj.changedEvt();
            }
        };
    }

    /**
     * Whether all values are the same.
     */
    public static <T> boolean isUniform(T[] vals) {
        for (int i = 1; i < vals.length; i++) {
            if (!Objects.equals(vals[0], vals[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the values in their compact form: one value if they are all the same.
     */
    public static <T> T[] optimize(T[] vals) {
        if (vals.length > 1 && isUniform(vals)) {
            T[] one = newArray(vals, 1);
            one[0] = vals[0];
            return one;
        }
        return vals;
    }

    /**
     * Returns the values with one value for each primitive of <code>geom</code> of the given
     * types: a single value is repeated, missing values repeat the last.
     * @param copy whether to copy <code>vals</code> if it has the right length already
     */
    public static <T> T[] matchPrimCount(IGeom geom, int types, T[] vals, Class<T> c, boolean copy) {
        int count = geom.getNumPrims(types);
        if (vals.length == count) {
            return copy ? vals.clone() : vals;
        }
        @SuppressWarnings("unchecked")
        T[] res = (T[]) Array.newInstance(c, count);
        for (int i = 0; i < count; i++) {
            res[i] = (vals.length == 0) ? null : vals[Math.min(i, vals.length - 1)];
        }
        return res;
    }

    public static <T> T[] matchPrimCount(IGeom geom, int types, T[] vals, Class<T> c) {
        return matchPrimCount(geom, types, vals, c, false);
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] newArray(T[] like, int len) {
        return (T[]) Array.newInstance(like.getClass().getComponentType(), len);
    }

    /**
     * Whether the back faces of the geometry can be left undrawn: it encloses a volume.
     */
    public static boolean isCullGeom(IGeom geom) {
        return !geom.isShell();
    }

    /**
     * The bounds of an object's geometry.
     */
    public static AABox getBounds(IGeomSource src) {
        return src.getGeom().getBoundingBox(new AABox());
    }

    /**
     * Returns the display geometry drawn as its edges only, in the color of its first primitive:
     * its line primitives, or else the edges of its polygon faces.
     */
    public static DisplayGeom convertToOutline(DisplayGeom dg) {
        List<IPrimitive> edges = thunderheadeng.geometry.objs.GeomUtil.explodeToTypes(dg.geom, IGeom.EDGES);
        if (edges.isEmpty()) {
            Set<List<Point3d>> done = new HashSet<List<Point3d>>();
            for (IPrimitive face : thunderheadeng.geometry.objs.GeomUtil.explodeToTypes(dg.geom, IGeom.FACES)) {
                if (!(face instanceof IPolygon)) {
                    continue;
                }
                IPolygon poly = (IPolygon) face;
                for (int loop = 0; loop < poly.getNumLoops(); loop++) {
                    int n = poly.getNumPoints(loop);
                    for (int i = 0; i < n; i++) {
                        Point3d a = poly.getPoint(loop, i);
                        Point3d b = poly.getPoint(loop, (i + 1) % n);
                        // an edge shared by two faces is drawn once
                        if (done.add(Arrays.asList(a, b)) && done.add(Arrays.asList(b, a))) {
                            edges.add(new LineSeg(a, b));
                        }
                    }
                }
            }
        }
        if (edges.isEmpty()) {
            return dg;
        }
        IPrimProps props = new IPrimProps.Edge(dg.props.get(0).getColor(), 1.0, IPrimProps.DEF_STIPPLE, 0);
        return new DisplayGeom(thunderheadeng.geometry.objs.GeomUtil.group(edges), props);
    }

    /**
     * The polygons that make up a face; faces without a polygon boundary give none.
     * @param tol how far the polygons may be from a curved face
     * @param keepHoles whether to keep the inner loops of a polygon
     */
    public static List<IPolygon> toPolys(IFace face, double tol, boolean keepHoles) {
        if (!(face instanceof IPolygon)) {
            return Collections.emptyList();
        }
        IPolygon poly = (IPolygon) face;
        if (keepHoles || poly.getNumLoops() <= 1) {
            return Collections.singletonList(poly);
        }
        Point3d[] outer = new Point3d[poly.getNumPoints(0)];
        for (int i = 0; i < outer.length; i++) {
            outer[i] = poly.getPoint(0, i);
        }
        List<IPolygon> res = new ArrayList<IPolygon>(1);
        res.add(new Polygon(new Point3d[][] { outer }));
        return res;
    }
}
