package eltabex.domain.geom;

/**
 * An FDS 'HOLE': a region cut out of the obstructions that allow holes.
 */
public interface IHole extends FDSObject {
}
