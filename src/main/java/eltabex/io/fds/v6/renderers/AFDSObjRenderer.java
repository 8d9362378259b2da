package eltabex.io.fds.v6.renderers;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.io.fds.IFDSRecordRenderer;

import thunderheadeng.geometry.objs.AABoxGeom;

/**
 * Base of the renderers of geometric objects written as boxes: an object whose
 * shape is not a box is written as the blocks of mesh cells the rasterization
 * makes of it, else as its own box.
 *
 * @param <T>
 *            the type of the objects
 */
public abstract class AFDSObjRenderer<T extends FDSObject> extends AFDS6Renderer {

    private final FDSRasterization d_rast;

    /**
     * @param rast
     *            the rasterization of the export, or null to write every
     *            object as its own box
     */
    protected AFDSObjRenderer(FDSRasterization rast) {
        d_rast = rast;
    }

    /**
     * Write one block of a rasterized object.
     *
     * @param faceProps
     *            the properties of the block's faces, -x, +x, -y, +y, -z, +z
     */
    protected abstract boolean renderBlock(IFDSRecordRenderer pw, AABoxGeom geom, T obj, FaceProps[] faceProps);

    /**
     * Write an object as its own box.
     */
    protected abstract boolean renderBlock(IFDSRecordRenderer pw, T obj);

    @Override
    @SuppressWarnings("unchecked")
    protected boolean render(IFDSRecordRenderer pw, IPyroObject pyroObj) {
        T obj = (T) pyroObj;
        if ((d_rast == null) || !d_rast.isRasterized(obj))
            return renderBlock(pw, obj);

        boolean any = false;
        for (FDSRasterization.Fragment frag : d_rast.getFragments(obj))
            any |= renderBlock(pw, frag.geom, obj, frag.faces);
        return any;
    }
}
