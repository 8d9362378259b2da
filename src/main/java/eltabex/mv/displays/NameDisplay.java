package eltabex.mv.displays;

import eltabex.domain.INamed;

import thunderheadeng.scene3d.nativebuffered.StringRenderer;

/**
 * The label showing the name of a model object.
 */
public class NameDisplay extends StringRenderer {
	private final INamed d_obj;

	public NameDisplay(INamed obj) {
		d_obj = obj;
		update();
	}

	public INamed getObject() {
		return d_obj;
	}

	/** Shows the object's current name. */
	public void update() {
		setString(d_obj.getName());
	}
}
