package thunderheadeng.util;

/** A warning about a line of a file being read: summary, details, line number. */
public class FileWarning extends Warning {
	public FileWarning(int line, String summary, String details) {
		super(new Object[] { summary, details, Integer.valueOf(line) });
	}

	public static Class<?>[] getWarningInfoTypes() {
		return new Class<?>[] { String.class, String.class, Integer.class };
	}
}
