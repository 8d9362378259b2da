package eltabex.domain.geom;

import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

/**
 * A group of the model's geometric objects; the model's geometry is a tree of these groups.
 */
public class ModelComposite extends Composite<IModelObj> {
	static final long serialVersionUID = 1L;

	public ModelComposite(String name) {
		super(name, IModelObj.class);
	}

	/**
	 * Returns the object of class <code>cls</code> named <code>name</code> among the members of
	 * this group, and, if <code>deep</code>, of the groups below it; null if there is none.
	 */
	public <T> T find(String name, Class<T> cls, boolean deep) {
		for (IPyroObject obj : deep ? flatten(IPyroObject.class) : getMembers()) {
			if (cls.isInstance(obj) && obj instanceof INamed && name.equals(((INamed)obj).getName()))
				return cls.cast(obj);
		}
		return null;
	}
}
