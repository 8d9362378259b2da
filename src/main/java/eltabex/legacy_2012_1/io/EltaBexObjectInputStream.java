package eltabex.legacy_2012_1.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.util.Set;

import eltabex.Intl;

/**
 * Reads model files of EltaBex 2012.1 and later (file versions from 20) that the current
 * stream cannot open: the same header, then the objects of the model one after another.
 */
public class EltaBexObjectInputStream extends eltabex.io.EltaBexObjectInputStream {
	private final Set<String> d_refused;

	/**
	 * @param refusedClasses	names of the classes whose objects are not to be read from the file
	 */
	public EltaBexObjectInputStream(InputStream in, Set<String> refusedClasses) throws IOException {
		super(in);
		d_refused = refusedClasses;
	}

	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (d_refused.contains(desc.getName()))
			throw new InvalidClassException(desc.getName(), Intl.intl("not read from old model files"));
		return super.resolveClass(desc);
	}
}
