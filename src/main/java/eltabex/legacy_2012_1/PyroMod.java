package eltabex.legacy_2012_1;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A model read from a file of an older EltaBex version: the objects of the file in their order,
 * for {@link eltabex.PyroMod#fromLegacy} to take into the current model.
 */
public class PyroMod {
	private final List<Object> d_objects = new ArrayList<Object>();

	/**
	 * Reads the objects of the file, after its header, up to its end.
	 * @param replace	whether they replace the objects read before (else they are added)
	 */
	public void openModel(ObjectInputStream in, boolean replace) throws IOException, ClassNotFoundException {
		if (replace)
			d_objects.clear();
		while (true) {
			try {
				d_objects.add(in.readObject());
			} catch (EOFException e) {
				return;
			}
		}
	}

	public List<Object> getObjects() {
		return Collections.unmodifiableList(d_objects);
	}
}
