package eltabex.geom;

import eltabex.domain.rasterization.FDSRasterization;

import thunderheadeng.scene3d.geom.IDisplayProps;

/**
 * The display settings with which EltaBex objects build their display geometry.
 */
public interface IPyroDisplayProps extends IDisplayProps {

    /** Largest distance of a drawn curve from the true one, in model length units. */
    double getCurveError();

    /** Largest distance of a drawn face from the true surface, in model length units. */
    double getFaceError();

    /** The rasterization (FDS blocks) to show instead of the objects, or null. */
    FDSRasterization getRasterizer();

    /** Whether holes are cut out of the obstructions they overlap. */
    boolean getCutHoles();
}
