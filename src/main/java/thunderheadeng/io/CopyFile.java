package thunderheadeng.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File copying. */
public class CopyFile {
	private CopyFile() {
	}

	/** Copies <code>src</code> to <code>dest</code>, replacing it if it exists. */
	public static void copy(File src, File dest) throws IOException {
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
