package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.EvacProps;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.variant.Variant;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.units.UnitAABox;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * Base of the FDS 6 renderers that write each object of their types on its
 * own, with the helpers they share for writing locations, colors, time
 * functions and custom parameters.
 */
public abstract class AFDS6Renderer implements IFDS6Renderer {

    /**
     * Write the records of one object.
     *
     * @return whether anything was written
     */
    protected abstract boolean render(IFDSRecordRenderer pw, IPyroObject obj);

    /**
     * Called after the objects of a {@link #render(IFDSRecordRenderer, Collection)}
     * call, to write what was gathered from them.
     */
    protected void doneRendering(IFDSRecordRenderer pw) {
        // nothing gathered by default
    }

    @Override
    public boolean markDependency(DepSnapshot snapshot, IPyroObject obj, boolean isSelected) {
        return true;
    }

    @Override
    public void fillSingletonRecords(SingletonRecords singles, Collection<IPyroObject> objs) {
        // no singleton records by default
    }

    @Override
    public Collection<IPyroObject> sortPyroObjects(Collection<IPyroObject> objs) {
        return new ArrayList<IPyroObject>(objs);
    }

    @Override
    public boolean render(IFDSRecordRenderer pw, Collection<? extends IPyroObject> objs) {
        CountingRenderer counter = new CountingRenderer(pw);
        boolean any = false;
        for (IPyroObject obj : new ArrayList<IPyroObject>(objs))
            any |= render(counter, obj);
        doneRendering(counter);
        return any || (counter.d_count > 0);
    }

    // ------------------------------------------------------------ geometry

    /**
     * Write a box as XB=x1,x2,y1,y2,z1,z2 from two corners in model length
     * units.
     */
    protected static void renderXB(FDSRenderRecord rec, String name, Point3d p1, Point3d p2) {
        renderXB(rec, name, new UnitPoint3D(p1, Geometry.LU), new UnitPoint3D(p2, Geometry.LU));
    }

    /**
     * Write XB=x1,x2,y1,y2,z1,z2 from two points, in the given order (a line
     * keeps its direction).
     */
    protected static void renderXB(FDSRenderRecord rec, String name, UnitPoint3D p1, UnitPoint3D p2) {
        rec.setValue(name, new FDSArray<UnitDouble>(p1.xu(), p2.xu(), p1.yu(), p2.yu(), p1.zu(), p2.zu()));
    }

    /**
     * Write a box given in model length units.
     */
    protected static void renderAABox(FDSRenderRecord rec, String name, AABox box) {
        renderXB(rec, name, box.getMin(), box.getMax());
    }

    protected static void renderAABox(FDSRenderRecord rec, String name, UnitAABox box) {
        renderXB(rec, name, box.getMin(), box.getMax());
    }

    /**
     * Write a rectangle as a flat XB.
     */
    protected static void renderAARectangle(FDSRenderRecord rec, String name, AARectangle rect) {
        renderAABox(rec, name, rect.getBoundingBox(new AABox()));
    }

    protected static void renderLoc(FDSRenderRecord rec, String name, UnitPoint3D loc) {
        renderLoc(rec, name, loc, true);
    }

    /**
     * Write a point as x,y,z.
     *
     * @param forceWrite
     *            false to leave out a point that is the FDS default
     */
    protected static void renderLoc(FDSRenderRecord rec, String name, UnitPoint3D loc, boolean forceWrite) {
        if (loc != null)
            rec.setValue(name, new FDSArray<UnitDouble>(loc.xu(), loc.yu(), loc.zu()), forceWrite);
    }

    /**
     * Write where an object's textures start, if it does not use the model's
     * texture origin.
     */
    protected static void renderTextureOrigin(FDSRenderRecord rec, String name, ISurfObj obj, TexOrigin origin) {
        if ((origin == null) || origin.equals(TexOrigin.DEF_WORLD))
            return;
        renderLoc(rec, name, new UnitPoint3D(origin.getOrigin(obj.getGeom()), Geometry.LU));
    }

    /**
     * Write whether an object belongs to the evacuation calculation, and the
     * evacuation mesh it is limited to.
     */
    protected static void renderEvac(FDSRenderRecord rec, String evacName, String meshName, EvacProps evac) {
        if (evac == null)
            return;
        rec.setValue(evacName, evac.evacuation, false);
        if (evac.mesh != null)
            rec.setValue(meshName, evac.mesh.getName());
    }

    // -------------------------------------------------------------- colors

    /**
     * @return the color to write for an object face: none where it shows its
     *         surface's color
     */
    protected static Color resolveSurfaceColor(Color color, Surface surf) {
        if ((color == null) || ((surf != null) && color.equals(surf.getColor())))
            return null;
        return color;
    }

    /**
     * Write a color as RGB (and transparency), or as the color INVISIBLE.
     *
     * @param transName
     *            the transparency parameter, or null if the record has none
     */
    protected static void renderColor(FDSRenderRecord rec, boolean visible, Color c, String rgbName,
            String colorName, String transName) {
        if (!visible) {
            rec.setValue(colorName, "INVISIBLE");
            return;
        }
        if (c == null)
            return;
        rec.setValue(rgbName, new FDSArray<Integer>(new Integer[] { c.getRed(), c.getGreen(), c.getBlue() }));
        if ((transName != null) && (c.getAlpha() < 255))
            rec.setValue(transName, c.getAlpha() / 255.0);
    }

    // ------------------------------------------------------ time functions

    /**
     * Write how a value ramps up: a time constant (negative for t-squared) or
     * a RAMP, which is added to <code>ramps</code> under a new ID.
     *
     * @param rampName
     *            the ramp parameter, or null if the record has none
     * @param tauName
     *            the time constant parameter, or null if the record has none
     */
    protected static void renderTimeFunc(FDSRenderRecord rec, FDSNameMap nameMap, Map<String, Ramp> ramps,
            String baseName, TimeFunction<?> func, String rampName, String tauName) {
        if ((func instanceof TimeFunction.Custom) && (rampName != null)) {
            String id = RampRenderer.createID(nameMap, baseName, rampName);
            ramps.put(id, ((TimeFunction.Custom) func).val);
            rec.setValue(rampName, id);
        }
        else if ((func instanceof TimeFunction.TSquared) && (tauName != null))
            rec.setValue(tauName, ((TimeFunction.TSquared) func).val.negate(), true);
        else if ((func instanceof TimeFunction.TanH) && (tauName != null))
            rec.setValue(tauName, ((TimeFunction.TanH) func).val, false);
    }

    /**
     * Write a value and how it ramps up.
     *
     * @param forceWrite
     *            false to leave out a value that is the FDS default
     */
    protected static void renderTVal(FDSRenderRecord rec, FDSNameMap nameMap, Map<String, Ramp> ramps,
            String baseName, TimeBasedValue<?> tval, String valName, String rampName, String tauName,
            boolean forceWrite) {
        if (tval == null)
            return;
        rec.setValue(valName, tval.val, forceWrite);
        renderTimeFunc(rec, nameMap, ramps, baseName, tval.func, rampName, tauName);
    }

    /**
     * Write a property given as a constant or as a ramp, which is added to
     * <code>ramps</code> under a new ID; nothing for one left to FDS.
     *
     * @param rampName
     *            the parameter naming the ramp, or null if there is none
     */
    protected static void renderVariant(FDSRenderRecord rec, FDSNameMap nameMap, Map<String, Ramp> ramps,
            String baseName, Variant v, String valName, String rampName) {
        if (v == null)
            return;
        if (v.isConstant())
            rec.setValue(valName, v.val);
        else if (v.isRamp() && (rampName != null)) {
            String id = RampRenderer.createID(nameMap, baseName, rampName);
            ramps.put(id, (Ramp) v.val);
            rec.setValue(rampName, id);
        }
    }

    // ------------------------------------------------------ custom params

    /**
     * Write the parameters the user gave by hand for the object, for the
     * record's type.
     */
    protected static void renderCustomFDSProps(FDSRenderRecord rec, Object obj) {
        if (!(obj instanceof ICustomFDSPropsContainer))
            return;
        ICustomFDSPropsContainer cont = (ICustomFDSPropsContainer) obj;
        CustomFDSProps props = cont.getCustomFDSProps(rec.getType());
        CustomFDSProps defProps = cont.getCustomFDSProps(null);
        if (props == null)
            props = CustomFDSProps.EMPTY;
        if ((defProps != null) && (defProps != props))
            props = CustomFDSProps.union(props, defProps);
        for (Map.Entry<String, String> e : props.getProps().entrySet())
            rec.setCustomValue(e.getKey(), e.getValue());
    }

    /**
     * Passes records on, counting them.
     */
    private static class CountingRenderer implements IFDSRecordRenderer {
        private final IFDSRecordRenderer d_pw;
        private int d_count;

        CountingRenderer(IFDSRecordRenderer pw) {
            d_pw = pw;
        }

        @Override
        public void render(FDSRenderRecord rec, IPyroObject src) {
            d_count++;
            d_pw.render(rec, src);
        }

        @Override
        public void renderEmptyLine() {
            d_pw.renderEmptyLine();
        }

        @Override
        public FDSRenderProps props() {
            return d_pw.props();
        }
    }
}
