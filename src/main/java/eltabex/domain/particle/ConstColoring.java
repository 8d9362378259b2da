/*
 * Gives every particle one fixed colour. Two colourings are equal when theUtil.equal finds their
 * colours equal, and a null colour hashes to zero.
 */
package eltabex.domain.particle;

import java.awt.Color;

import thunderheadeng.util.theUtil;

/**
	All particles have one colour (FDS RGB).
*/
public class ConstColoring implements IColoring {
	static final long serialVersionUID = 1L;
	
	public final Color color;
	
	public ConstColoring(Color color) {
		this.color = color;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ConstColoring && theUtil.equal(color, ((ConstColoring)obj).color);
	}
	
	@Override
	public int hashCode() {
		return (color == null) ? 0 : color.hashCode();
	}
}
