package thunderheadeng.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import thunderheadeng.io.streamsrc.IStreamSrc;

/**
 * Finds data by path: in the file system, or among the program's resources (on the class
 * path), or both.
 */
public class FileSystem {
	/** Look in the file system. */
	public static final int FILES = 1;
	/** Look among the program's resources. */
	public static final int RESOURCES = 2;

	public static final FileSystem INSTANCE = new FileSystem();

	private FileSystem() {
	}

	/**
	 * @param where {@link #FILES}, {@link #RESOURCES} or both (<code>FILES | RESOURCES</code>,
	 * files first)
	 * @return a source for the data at <code>path</code>; opening it fails if the data is in
	 * none of the places looked in
	 */
	public IStreamSrc getStreamSrc(final String path, final int where) {
		return new IStreamSrc() {
			@Override
			public InputStream openStream() throws IOException {
				if ((where & FILES) != 0 && new File(path).isFile())
					return new FileInputStream(path);
				if ((where & RESOURCES) != 0) {
					InputStream in = FileSystem.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
					if (in != null)
						return in;
				}
				throw new FileNotFoundException(path);
			}
		};
	}
}
