package thunderheadeng.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Turns paths on mapped network drives into UNC paths (<code>\\server\share\...</code>), so
 * that other computers can reach the file. Needs Windows' <code>net use</code>; elsewhere, and
 * for local drives, paths are only made absolute.
 */
public class UncUtil {
	private UncUtil() {
	}

	public static String convertToUnc(String path) throws IOException {
		String abs = new File(path).getAbsolutePath();
		if (abs.length() < 2 || abs.charAt(1) != ':' || File.separatorChar != '\\')
			return abs;
		String remote = getRemoteName(abs.substring(0, 2));
		return remote == null ? abs : remote + abs.substring(2);
	}

	/** @return the share that <code>drive</code> (e.g. "Z:") is mapped to, or null */
	private static String getRemoteName(String drive) throws IOException {
		Process p = new ProcessBuilder("net", "use", drive).redirectErrorStream(true).start();
		String remote = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; (line = in.readLine()) != null;) {
				int ix = line.indexOf("\\\\");
				if (remote == null && ix >= 0)
					remote = line.substring(ix).trim();
			}
		}
		try {
			if (p.waitFor() != 0)
				return null; // not a mapped drive
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		return remote;
	}
}
