package thunderheadeng.util;

/**
 * A problem worth telling the user about that did not stop the work, described by a list of
 * pieces of information: a summary first, then what was done about it.
 */
public class Warning {
	private final Object[] d_info;

	public Warning(String summary, String action) {
		this(new Object[] { summary, action });
	}

	/** @param info the pieces of information, of the types that {@link #getWarningInfoTypes()} gives */
	protected Warning(Object[] info) {
		d_info = info;
	}

	/** @return the <code>i</code>th piece of information */
	public Object getWarningInfo(int i) {
		return d_info[i];
	}

	/** @return the types of the pieces of information of a plain warning */
	public static Class<?>[] getWarningInfoTypes() {
		return new Class<?>[] { String.class, String.class };
	}

	@Override
	public String toString() {
		return d_info[0] + ": " + d_info[1];
	}
}
