package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.geom.IGeomSource;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.AABoxTest;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.picking.IPickable;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Spatial searches over the geometry of a model: finding the shown objects whose bounds meet
 * a test (for picking and snapping), and the objects near another (for cutting holes).  Views
 * add the displayed objects of their own, such as snap grids.  The searches for near objects
 * can be turned off while nothing needs them.
 */
public class GeomLocator {

    private final PyroMod d_model;
    private final List<Object> d_extras = new ArrayList<Object>();
    private boolean d_enabled = true;

    public GeomLocator(PyroMod model) {
        d_model = model;
    }

    /**
     * Adds an object of a view to the searches (one with no bounds meets every test).
     */
    public void add(Object obj) {
        d_extras.add(obj);
    }

    public void setEnabled(boolean enabled) {
        d_enabled = enabled;
    }

    /**
     * Reports to <code>result</code> the displayable objects of the model whose bounds meet
     * <code>test</code>, with how they meet it.
     * @param withExtras whether the objects the views added are searched too
     */
    public void find(ITest<AABox> test, IResult<? super IDisplayableGeomSrc> result, boolean withExtras) {
        List<Object> objs = new ArrayList<Object>(Hierarchy.flatten(d_model.getMembers(), IDisplayableGeomSrc.class));
        if (withExtras) {
            objs.addAll(d_extras);
        }
        for (Object obj : objs) {
            if (!(obj instanceof IDisplayableGeomSrc)) {
                continue;
            }
            AABox bounds = boundsOf(obj);
            Containment contain = (bounds == null) ? Containment.INTERSECTS : test.test(bounds);
            if (contain.positive) {
                result.mark((IDisplayableGeomSrc) obj, contain);
            }
        }
    }

    /**
     * The geometry objects of the model whose bounds meet those of <code>src</code>; none
     * while the searches are turned off.
     */
    public Collection<IGeomSource> getNearObjs(IGeomSource src) {
        Collection<IGeomSource> near = new LinkedIdentityHashSet<IGeomSource>();
        if (!d_enabled) {
            return near;
        }
        AABoxTest test = new AABoxTest(src.getGeom().getBoundingBox(new AABox()), 1e-6);
        for (IGeomSource other : Hierarchy.flatten(d_model.getMembers(), IGeomSource.class)) {
            if (other != src && test.test(other.getGeom().getBoundingBox(new AABox())).positive) {
                near.add(other);
            }
        }
        return near;
    }

    private static AABox boundsOf(Object obj) {
        if (obj instanceof IPickable) {
            return ((IPickable) obj).getBounds();
        }
        if (obj instanceof IGeomSource) {
            return ((IGeomSource) obj).getGeom().getBoundingBox(new AABox());
        }
        return null;
    }
}
