package eltabex.domain.rasterization;

/**
 * What rasterization needs of an FDS object: the properties of its faces and the generator of
 * its blocks.
 */
public interface IFDSObjProps {

	/** The properties of face <code>face</code> (an index among the faces of the object's geometry). */
	public FaceProps getFace(int face);

	/** Returns a generator of the object's blocks. */
	public IFragGenerator getFragGenerator(RasterizationOptions opts);

	/** True if parts of the object thinner than a cell still make blocks a cell thick. */
	public boolean thickenEnabled();
}
