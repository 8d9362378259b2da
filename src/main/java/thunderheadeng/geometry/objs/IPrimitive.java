package thunderheadeng.geometry.objs;

/**
 * A single primitive of a geometry: a face, an edge or a vertex. A primitive is a
 * geometry of one primitive, itself.
 */
public interface IPrimitive extends IGeom {
}
