package thunderheadeng.scene3d.picking;

/**
 * Kind of geometry that a pick hit: the inside of a face, an edge or corner of a face,
 * a line edge, or a lone vertex.
 */
public enum GeomType
{
	FACE,
	FACE_EDGE,
	FACE_VERTEX,
	EDGE,
	VERTEX
}
