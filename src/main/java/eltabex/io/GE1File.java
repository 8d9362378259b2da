package eltabex.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSEnabledFilter;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.image.Image;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.units.UnitDouble;

/**
 * Writes the faces of the model's obstructions, with the colors and textures
 * of their surfaces, as a Smokeview geometry file (.ge1), which FDS names in
 * its DUMP RENDER_FILE so that Smokeview shows the model's own shapes:
 *
 * <pre>
 * [APPEARANCE]
 * count
 * name
 * index red green blue texture-width texture-height alpha tx0 ty0 tz0
 * texture file (blank for none)
 * [FACES]
 * count
 * x1 y1 z1 x2 y2 z2 x3 y3 z3 x4 y4 z4 appearance-index
 * </pre>
 *
 * Coordinates are in meters; faces of more than four corners are split into
 * triangles, written with their last corner twice.
 */
public final class GE1File {

    private GE1File() {
    }

    /**
     * @param imageSaveNames
     *            the file names the surfaces' texture images were saved under
     * @return whether the file holds any faces
     */
    public static boolean writeFile(String path, PyroMod model, Map<Image, String> imageSaveNames)
            throws IOException {
        List<Surface> surfs = new ArrayList<Surface>();
        List<String> faces = new ArrayList<String>();
        FDSEnabledFilter enabled = new FDSEnabledFilter();
        for (IPyroObject obj : model.getObstructions().flatten()) {
            if (!(obj instanceof IObstruction) || !enabled.test(obj))
                continue;
            IObstruction obst = (IObstruction) obj;
            Surface[] objSurfs = obst.getSurfaces();
            List<?> polys = GeomUtil.explode(obst.getGeom(), new Class<?>[] { IFace.class });
            for (int i = 0; i < polys.size(); i++) {
                Surface s = objSurfs[(i < objSurfs.length) ? i : 0];
                int ix = indexOf(surfs, s);
                if (ix < 0) {
                    ix = surfs.size();
                    surfs.add(s);
                }
                addFaces(faces, (IPolygon) polys.get(i), ix);
            }
        }

        PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(new File(path))));
        try {
            w.println("[APPEARANCE]");
            w.println(surfs.size());
            for (int i = 0; i < surfs.size(); i++)
                writeAppearance(w, i, surfs.get(i), imageSaveNames);
            w.println("[FACES]");
            w.println(faces.size());
            for (String face : faces)
                w.println(face);
        }
        finally {
            w.close();
        }
        return !faces.isEmpty();
    }

    private static int indexOf(List<Surface> surfs, Surface s) {
        for (int i = 0; i < surfs.size(); i++) {
            if (surfs.get(i) == s)
                return i;
        }
        return -1;
    }

    private static void writeAppearance(PrintWriter w, int ix, Surface s, Map<Image, String> imageNames) {
        Color c = s.getColor();
        double width = 1, height = 1;
        String texFile = "";
        Material mat = s.getAppearance();
        if (mat != null) {
            Texture tx = mat.getAttributes().getTexture(MatChannel.DIFFUSE);
            if (tx != null) {
                texFile = imageNames.get(tx.image);
                if (texFile == null)
                    texFile = new File(tx.image.getFilename()).getName();
                width = toMeters(mat.getWidth());
                height = toMeters(mat.getHeight());
            }
        }
        w.println(s.getName());
        w.println(String.format(Locale.ROOT, "%d %d %d %d %s %s %s 0.0 0.0 0.0", ix, c.getRed(), c.getGreen(),
                c.getBlue(), fmt(width), fmt(height), fmt(c.getAlpha() / 255.0)));
        w.println(texFile);
    }

    private static double toMeters(Object len) {
        if (len instanceof UnitDouble)
            return ((UnitDouble) len).getValue(SI.METER);
        return (len instanceof Number) ? UnitDouble.convert(((Number) len).doubleValue(), Geometry.LU, SI.METER) : 1;
    }

    /**
     * Add the face as one quad, or as triangles fanned from its first corner.
     */
    private static void addFaces(List<String> faces, IPolygon poly, int appearance) {
        int n = poly.getNumPoints(0);
        if (n < 3)
            return;
        if (n == 4) {
            faces.add(face(appearance, poly.getPoint(0, 0), poly.getPoint(0, 1), poly.getPoint(0, 2),
                    poly.getPoint(0, 3)));
            return;
        }
        for (int i = 1; i + 1 < n; i++) {
            Point3d last = poly.getPoint(0, i + 1);
            faces.add(face(appearance, poly.getPoint(0, 0), poly.getPoint(0, i), last, last));
        }
    }

    private static String face(int appearance, Point3d... pts) {
        StringBuilder sb = new StringBuilder();
        for (Point3d p : pts) {
            sb.append(fmt(UnitDouble.convert(p.x, Geometry.LU, SI.METER))).append(' ');
            sb.append(fmt(UnitDouble.convert(p.y, Geometry.LU, SI.METER))).append(' ');
            sb.append(fmt(UnitDouble.convert(p.z, Geometry.LU, SI.METER))).append(' ');
        }
        return sb.append(appearance).toString();
    }

    private static String fmt(double d) {
        return String.format(Locale.ROOT, "%.6g", d);
    }
}
