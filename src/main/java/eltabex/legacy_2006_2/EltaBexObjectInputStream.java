package eltabex.legacy_2006_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Reads model files of EltaBex 2006.2 to 2012.1 (file versions below 20): the header, then the
 * objects of the model one after another, as the later files have them.
 */
public class EltaBexObjectInputStream extends eltabex.legacy_2012_1.io.EltaBexObjectInputStream {
	public EltaBexObjectInputStream(InputStream in) throws IOException {
		super(in, Collections.<String>emptySet());
	}
}
