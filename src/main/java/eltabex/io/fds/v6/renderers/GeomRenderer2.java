/*
 * Writes each obstruction for the immersed boundary method. Axis-aligned boxes go to
 * ObstructionRenderer.renderBlock as OBST records. Any other shape is exploded into faces, and
 * each face polygon is split into a fan of triangles from its first point. Vertices are shared
 * through a point-to-index map, and every triangle carries the 1-based index of its surface in the
 * record's SURF_ID list.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.units.UnitDouble;

/**
 * Writes the obstructions for FDS's immersed boundary method: boxes as OBST
 * records, any other shape as a GEOM record of triangles (VERTS, and FACES
 * giving three corners and the index of the face's surface in SURF_ID).
 */
public class GeomRenderer2 extends AFDS6Renderer {

    private final ObstructionRenderer d_boxes;

    public GeomRenderer2(PinConnectionRenderer pins) {
        // Box obstructions are handed to this ObstructionRenderer, which shares the pin
        // connections passed in here.
        d_boxes = new ObstructionRenderer(null, pins);
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(IObstruction.class);
    }

    @Override
    protected boolean render(IFDSRecordRenderer pw, IPyroObject obj) {
        IObstruction obst = (IObstruction) obj;
        if (obst.getGeom() instanceof AABoxGeom)
            return d_boxes.renderBlock(pw, obst);

        List<String> surfIds = new ArrayList<String>();
        List<UnitDouble> verts = new ArrayList<UnitDouble>();
        List<Integer> faces = new ArrayList<Integer>();
        Map<Point3d, Integer> vertIx = new HashMap<Point3d, Integer>();
        Surface[] surfs = obst.getSurfaces();
        List<?> polys = GeomUtil.explode(obst.getGeom(), new Class<?>[] { IFace.class });
        for (int i = 0; i < polys.size(); i++) {
            // Face i takes surface i. When there are fewer surfaces than faces, it falls back to
            // surface 0.
            String surf = surfs[(i < surfs.length) ? i : 0].getName();
            // SURF_ID holds each surface name once, in the order faces first use it.
            if (!surfIds.contains(surf))
                surfIds.add(surf);
            IPolygon poly = (IPolygon) polys.get(i);
            int n = poly.getNumPoints(0);
            // A fan from point 0: a polygon with n points gives n-2 triangles. A quad gives
            // (p0,p1,p2) and (p0,p2,p3), while a polygon with fewer than three points adds
            // nothing. Only contour 0 of each polygon is read.
            for (int k = 1; k + 1 < n; k++) {
                faces.add(vertex(poly.getPoint(0, 0), vertIx, verts));
                faces.add(vertex(poly.getPoint(0, k), vertIx, verts));
                faces.add(vertex(poly.getPoint(0, k + 1), vertIx, verts));
                // The fourth entry of each FACES group is the 1-based position of the surface in
                // SURF_ID.
                faces.add(surfIds.indexOf(surf) + 1);
            }
        }
        // When no triangle was produced, no GEOM record is written and false is returned.
        if (faces.isEmpty())
            return false;

        FDSRenderRecord rec = FDS6Const.newRenderRecord("GEOM");
        rec.setValue("ID", obst.getName());
        rec.setValue("SURF_ID", surfIds);
        rec.setValue("VERTS", verts);
        rec.setValue("FACES", faces);
        pw.render(rec, obst);
        return true;
    }

    /**
     * @return the 1-based index of the point among the vertices, added if new
     */
    private static int vertex(Point3d p, Map<Point3d, Integer> vertIx, List<UnitDouble> verts) {
        // Points are matched by exact coordinate equality through Point3d's equals. The first new
        // point gets index 1 and the second index 2, and each new point appends its x, y and z to
        // verts. A copy is stored as the key, so later changes to the caller's Point3d cannot
        // change the map.
        Integer ix = vertIx.get(p);
        if (ix == null) {
            ix = vertIx.size() + 1;
            vertIx.put(new Point3d(p), ix);
            verts.add(new UnitDouble(p.x, Geometry.LU));
            verts.add(new UnitDouble(p.y, Geometry.LU));
            verts.add(new UnitDouble(p.z, Geometry.LU));
        }
        return ix;
    }
}
