package eltabex.gui;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.INamed;

/**
 * Shows named objects of one class by their names and reads a name back as the object of that
 * name held in a group of the model, for fields in which the user types an object's name.
 */
public class NamedObjFormat extends Format {
	private static final long serialVersionUID = 1L;

	private final PyroMod d_model;
	private final Composite<?> d_root;
	private final Class<? extends INamed> d_type;

	/**
	 * @param root the group (and its sub-groups) the objects are looked up in
	 * @param type the class of the objects
	 */
	public NamedObjFormat(PyroMod model, Composite<?> root, Class<? extends INamed> type) {
		d_model = model;
		d_root = root;
		d_type = type;
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj instanceof INamed)
			toAppendTo.append(((INamed)obj).getName());
		return toAppendTo;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		String name = source.substring(pos.getIndex()).trim();
		INamed found = null;
		if (d_model.getNames(d_type).isRegistered(name)) {
			// an exact match first; the model's names may not tell case apart
			for (INamed obj : d_root.flatten(d_type)) {
				if (name.equals(obj.getName())) {
					found = obj;
					break;
				} else if (found == null && name.equalsIgnoreCase(obj.getName())) {
					found = obj;
				}
			}
		}
		if (found == null)
			pos.setErrorIndex(pos.getIndex());
		else
			pos.setIndex(source.length());
		return found;
	}
}
